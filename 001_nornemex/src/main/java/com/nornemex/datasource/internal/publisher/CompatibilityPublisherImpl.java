package com.nornemex.datasource.internal.publisher;

import com.nornemex.datasource.Peer;
import com.nornemex.datasource.internal.DataSourceState;
import com.nornemex.datasource.namespace.Namespace;
import com.nornemex.datasource.publisher.CompatibilityPublisher;
import com.nornemex.datasource.publisher.DataProvider;

/**
 * Tells the DataProvider of every request and every discard from every peer.
 */
class CompatibilityPublisherImpl extends PublisherBase implements CompatibilityPublisher
{
    CompatibilityPublisherImpl(final DataSourceState state, final Namespace namespace, final DataProvider dataProvider)
    {
        super(state, namespace, dataProvider);
    }

    @Override
    public void handleRequest(final Peer peer, final String subject)
    {
        dataProvider.onRequest(new RequestEventImpl(subject, peer));
    }

    @Override
    public void handleDiscard(final Peer peer, final String subject)
    {
        dataProvider.onDiscard(new DiscardEventImpl(subject, peer));
    }

    @Override
    public void handleLastDiscard(final Peer peer, final String subject)
    {
        handleDiscard(peer, subject);
    }
}
