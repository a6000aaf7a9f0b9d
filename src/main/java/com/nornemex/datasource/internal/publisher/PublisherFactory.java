package com.nornemex.datasource.internal.publisher;

import com.nornemex.datasource.internal.DataSourceState;
import com.nornemex.datasource.namespace.Namespace;
import com.nornemex.datasource.publisher.ActivePublisher;
import com.nornemex.datasource.publisher.BroadcastPublisher;
import com.nornemex.datasource.publisher.CompatibilityPublisher;
import com.nornemex.datasource.publisher.DataProvider;

/**
 * Creates publishers and hands each one to the state's PublisherManager, which then routes peer
 * requests and discards to it. The manager is looked up at each call, because this factory is
 * created before it.
 */
public class PublisherFactory
{
    private final DataSourceState state;

    public PublisherFactory(final DataSourceState state)
    {
        this.state = state;
    }

    public CompatibilityPublisher createCompatibilityPublisher(final Namespace namespace, final DataProvider dataProvider)
    {
        return register(new CompatibilityPublisherImpl(state, namespace, dataProvider));
    }

    public ActivePublisher createActivePublisher(final Namespace namespace, final DataProvider dataProvider)
    {
        return register(new ActivePublisherImpl(state, namespace, dataProvider));
    }

    public BroadcastPublisher createBroadcastPublisher(final Namespace namespace)
    {
        return register(new BroadcastPublisherImpl(state, namespace));
    }

    private <T extends InternalPublisher> T register(final T publisher)
    {
        state.getPublisherManager().addPublisher(publisher);
        return publisher;
    }
}
