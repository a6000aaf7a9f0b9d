package com.nornemex.datasource.internal.publisher;

import com.nornemex.datasource.Peer;
import com.nornemex.datasource.publisher.DiscardEvent;

/**
 * A peer's discard of a subject, as passed to DataProvider.onDiscard: a subject and a peer, like
 * the request it ends.
 */
class DiscardEventImpl extends RequestEventImpl implements DiscardEvent
{
    DiscardEventImpl(final String subject, final Peer peer)
    {
        super(subject, peer);
    }
}
