/*
 * Declares the mutable holder that DataSourceImpl shares with the components it builds. It holds a
 * logger, the internal data source, the field manager, message and subscription factories,
 * subscription and publisher managers, the publisher factory, the channel manager and a
 * string-keyed options map. Each component has its own getter and setter, so one instance ties
 * them together and any component can be replaced through its setter.
 */
package com.nornemex.datasource.internal;

import com.nornemex.datasource.internal.channel.ChannelManager;
import com.nornemex.datasource.internal.fields.FieldManager;
import com.nornemex.datasource.internal.messaging.InternalMessageFactory;
import com.nornemex.datasource.internal.publisher.PublisherFactory;
import com.nornemex.datasource.internal.publisher.PublisherManager;
import com.nornemex.datasource.internal.subscription.InternalSubscriptionFactory;
import com.nornemex.datasource.internal.subscription.SubscriptionManager;

import java.util.Map;
import java.util.logging.Logger;

public interface DataSourceState
{
	public void setLogger(Logger logger);
	public Logger getLogger();
	
	public InternalDataSource getInternalDataSource();
	public void setInternalDataSource(InternalDataSource internalDataSource);
		
	public FieldManager getFieldManager();
	public void setFieldManager(FieldManager fieldManager);
	
	public InternalMessageFactory getMessageFactory();
	public void setMessageFactory(InternalMessageFactory messageFactory);
	
	public InternalSubscriptionFactory getSubscriptionFactory();	
	public void setSubscriptionFactory(InternalSubscriptionFactory subscriptionFactory);
	
	public SubscriptionManager getSubscriptionManager();
	public void setSubscriptionManager(SubscriptionManager subscriptionManager);
	
	public PublisherManager getPublisherManager();
	public void setPublisherManager(PublisherManager publishManager);
	
	public PublisherFactory getPublisherFactory();
	public void setPublisherFactory(PublisherFactory publisherFactory);
	
	public ChannelManager getChannelManager();
	public void setChannelManager(ChannelManager channelManager);
	
	/**
	 * The map is read and written in place: DataSourceImpl puts entries such as working-dir
	 * straight into the returned map.
	 */
	public Map<String, Object> getOptions();
}
