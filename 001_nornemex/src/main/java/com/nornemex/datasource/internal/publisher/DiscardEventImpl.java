package com.nornemex.datasource.internal.publisher;

import com.nornemex.datasource.Peer;
import com.nornemex.datasource.publisher.DiscardEvent;

/**
 * A peer's discard of a subject, as passed to DataProvider.onDiscard.
 */
class DiscardEventImpl implements DiscardEvent
{
    private final String subject;
    private final Peer peer;

    DiscardEventImpl(final String subject, final Peer peer)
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
