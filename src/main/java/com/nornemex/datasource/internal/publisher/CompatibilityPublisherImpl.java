package com.nornemex.datasource.internal.publisher;

import com.nornemex.datasource.Peer;
import com.nornemex.datasource.internal.DataSourceState;
import com.nornemex.datasource.namespace.Namespace;
import com.nornemex.datasource.publisher.CompatibilityPublisher;
import com.nornemex.datasource.publisher.DataProvider;

/**
 * Like the active publisher, but tells the DataProvider of every discard from every peer, not
 * only the last one.
 */
class CompatibilityPublisherImpl extends ActivePublisherImpl implements CompatibilityPublisher
{
    CompatibilityPublisherImpl(final DataSourceState state, final Namespace namespace, final DataProvider dataProvider)
    {
        super(state, namespace, dataProvider);
    }

    @Override
    public void handleDiscard(final Peer peer, final String subject)
    {
        handleLastDiscard(peer, subject);
    }
}
