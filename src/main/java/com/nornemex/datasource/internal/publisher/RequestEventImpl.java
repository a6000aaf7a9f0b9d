/*
 * Immutable pairing of a subject with the requesting peer, read back through two getters.
 * DiscardEventImpl extends it, so the same fields also describe a discard.
 */
package com.nornemex.datasource.internal.publisher;

import com.nornemex.datasource.Peer;
import com.nornemex.datasource.publisher.RequestEvent;

/**
 * A peer's request for a subject, as passed to DataProvider.onRequest.
 */
class RequestEventImpl implements RequestEvent
{
    private final String subject;
    private final Peer peer;

    RequestEventImpl(final String subject, final Peer peer)
    {
        this.subject = subject;
        this.peer = peer;
    }

    @Override
    public String getSubject()
    {
        return subject;
    }

    @Override
    public Peer getPeer()
    {
        return peer;
    }
}
