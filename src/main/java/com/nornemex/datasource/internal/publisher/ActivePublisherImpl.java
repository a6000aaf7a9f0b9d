package com.nornemex.datasource.internal.publisher;

import com.nornemex.datasource.Peer;
import com.nornemex.datasource.internal.DataSourceState;
import com.nornemex.datasource.namespace.Namespace;
import com.nornemex.datasource.publisher.ActivePublisher;
import com.nornemex.datasource.publisher.DataProvider;

/**
 * Tells the DataProvider of each peer's request, since a newly requesting peer only gets an image
 * through publishInitialMessage, and of a discard only when the last peer has discarded.
 */
class ActivePublisherImpl extends PublisherBase implements ActivePublisher
{
    ActivePublisherImpl(final DataSourceState state, final Namespace namespace, final DataProvider dataProvider)
    {
        super(state, namespace, dataProvider);
    }

    @Override
    public void handleRequest(final Peer peer, final String subject)
    {
        dataProvider.onRequest(new RequestEventImpl(subject, peer));
    }

    /**
     * Other peers still hold the subject, so the DataProvider is not told.
     */
    @Override
    public void handleDiscard(final Peer peer, final String subject)
    {
    }

    @Override
    public void handleLastDiscard(final Peer peer, final String subject)
    {
        dataProvider.onDiscard(new DiscardEventImpl(subject, peer));
    }
}
