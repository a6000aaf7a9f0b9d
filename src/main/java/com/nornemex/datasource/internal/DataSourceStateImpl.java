/*
 * Field-backed DataSourceState: each setter stores its argument and each getter returns it, with
 * no checks, copies or locking. Every component field starts null, so a getter called before its
 * setter returns null. Only the options map is created up front, by the constructor.
 */
package com.nornemex.datasource.internal;

import com.nornemex.datasource.internal.channel.ChannelManager;
import com.nornemex.datasource.internal.fields.FieldManager;
import com.nornemex.datasource.internal.messaging.InternalMessageFactory;
import com.nornemex.datasource.internal.publisher.PublisherFactory;
import com.nornemex.datasource.internal.publisher.PublisherManager;
import com.nornemex.datasource.internal.subscription.InternalSubscriptionFactory;
import com.nornemex.datasource.internal.subscription.SubscriptionManager;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

public class DataSourceStateImpl implements DataSourceState
{

	private Logger logger;
	/**
	 * DataSourceImpl forwards start, stop, listeners, peers, MBean server, status and
	 * configuration calls through this reference.
	 */
	private InternalDataSource internalDataSource;
	/**
	 * FieldManagerImpl copies this reference when it is built, so replacing it later does not
	 * reach an adapter already created.
	 */
	private FieldManager fieldManager;
	private InternalMessageFactory messageFactory;
	private InternalSubscriptionFactory subscriptionFactory;
	private SubscriptionManager subscriptionManager;
	private PublisherManager publisherManager;
	private PublisherFactory publisherFactory;
	private ChannelManager channelManager;
	/**
	 * One HashMap for the object's lifetime. getOptions hands out the map itself, so callers' puts
	 * change this state, and a repeated key replaces the earlier value.
	 */
	private Map<String, Object> options;
	
	public DataSourceStateImpl()
	{
		options = new HashMap<String, Object>();
	}
	
	@Override
	public Logger getLogger()
	{
		return logger;
	}

	@Override
	public void setLogger(Logger logger)
	{
		this.logger = logger;
	}	

	@Override
	public InternalDataSource getInternalDataSource()
	{
		return internalDataSource;
	}

	@Override
	public void setInternalDataSource(InternalDataSource internalDataSource)
	{
		this.internalDataSource = internalDataSource;
	}

	@Override
	public FieldManager getFieldManager()
	{
		return fieldManager;
	}

	@Override
	public void setFieldManager(FieldManager fieldManager)
	{
		this.fieldManager = fieldManager;				
	}

	@Override
	public InternalMessageFactory getMessageFactory()
	{
		return messageFactory;
	}

	@Override
	public void setMessageFactory(InternalMessageFactory messageFactory)
	{
		this.messageFactory = messageFactory;
	}

	@Override
	public InternalSubscriptionFactory getSubscriptionFactory()
	{
		return subscriptionFactory;
	}

	/**
	 * Holds the factory that DataSourceImpl's createActiveSubscription and
	 * createBroadcastSubscription read.
	 */
	@Override
	public void setSubscriptionFactory(InternalSubscriptionFactory factory)
	{
		this.subscriptionFactory = factory;
		
	}
	
	@Override
	public SubscriptionManager getSubscriptionManager()
	{
		return subscriptionManager;
	}

	@Override
	public void setSubscriptionManager(SubscriptionManager subscriptionManager)
	{
		this.subscriptionManager = subscriptionManager;
	}

	@Override
	public PublisherManager getPublisherManager()
	{
		return publisherManager;
	}

	@Override
	public void setPublisherManager(PublisherManager publishManager)
	{
		this.publisherManager = publishManager;
	}

	@Override
	public PublisherFactory getPublisherFactory()
	{
		return publisherFactory;
	}

	/**
	 * Read by DataSourceImpl for all three publisher creation methods.
	 */
	@Override
	public void setPublisherFactory(PublisherFactory publisherFactory)
	{
		this.publisherFactory = publisherFactory;
	}

	@Override
	public ChannelManager getChannelManager()
	{
		return channelManager;
	}

	@Override
	public void setChannelManager(ChannelManager channelManager)
	{
		this.channelManager = channelManager;
	}
	
	@Override
	public Map<String, Object> getOptions()
	{
		return options;
	}
}
