package com.nornemex.datasource;

import com.nornemex.datasource.channel.ChannelListener;
import com.nornemex.datasource.fields.FieldManager;
import com.nornemex.datasource.namespace.Namespace;
import com.nornemex.datasource.publisher.ActivePublisher;
import com.nornemex.datasource.publisher.BroadcastPublisher;
import com.nornemex.datasource.publisher.CompatibilityPublisher;
import com.nornemex.datasource.publisher.DataProvider;
import com.nornemex.datasource.subscription.ActiveSubscription;
import com.nornemex.datasource.subscription.BroadcastSubscription;
import com.nornemex.datasource.subscription.SubscriptionListener;

import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

import javax.management.MBeanServer;

/**
 * Top-level handle for one DataSource. DataSourceImpl builds every component during construction,
 * so all methods except start and stop can be called before start. The lifecycle is one-shot:
 * after stop, start throws UnsupportedOperationException and a second stop does nothing. A restart
 * needs a new instance from DataSourceFactory. Publishers, subscriptions and channel listeners are
 * handed to the factories and managers held in the shared state. getCommandOption reads only the
 * command line given to the factory. When the DataSource was created from paths or a configuration
 * string, that command line is empty, so the default is returned. The FieldManager is fixed at
 * construction.
 */
public interface DataSource
{
	/**
	 * Start the datasource running.
	 */
	public void start();
	
	/**
	 * Stop the datasource, and release all resources associated with it.
	 * A stopped datasource cannot be started again.
	 */
	public void stop();
	
	/**
	 * Register a connection listener.
	 * @param connectionListener The connection listener to add.
	 */
	public void addConnectionListener(ConnectionListener connectionListener);
	
	/**
	 * Removes a previously added connection listener. 
	 * 
	 * @param connectionListener The connection listener to remove.
	 */
	public void removeConnectionListener(ConnectionListener connectionListener);
	
	/**
	 * Create a compatibility mode publisher for the specified namespace. All
	 * calls from the PushServer to add or remove a subject to the 
	 * specified namespace will be delegated to the DataProvider.
	 * 
	 * @param namespace The namespace for the publisher.
	 * @param dataProvider The DataProvider for the publisher.
	 * @return A new Publisher instance which will handle all publish calls
	 * for the specified namespace.
	 */
	public CompatibilityPublisher createCompatibilityPublisher(
		Namespace namespace, DataProvider dataProvider);
	
	/**
	 * This method creates a new ActivePublisher for the specified namespace.
	 * 
	 * @param namespace The namespace for the publisher.
	 * @param dataProvider The DataProvider for the publisher.
	 * @return A new Publisher instance which will handle all publish calls
	 * for the specified namespace.
	 */
	public ActivePublisher createActivePublisher(Namespace namespace,
		DataProvider dataProvider);
	
	/**
	 * This method creates a new BroadcastPublisher for the specified namespace.
	 * 
	 * @param namespace The namespace for the publisher.
	 * @return A new Publisher instance which will handle all publish calls
	 * for the specified namespace.
	 */
	public BroadcastPublisher createBroadcastPublisher(Namespace namespace);
	
	/**
	 * Register a ChannelListener to receive Channel messages that 
	 * have a subject matching a specific namespace.
	 * </p><p>
	 * This method is used by DataSource producers who wish to handle 
	 * routing for their own namespace. Most proxies should use 
	 * the addGenericChannelListener method instead.
	 * 
	 * @param namespace The namespace to register for.
	 * @param channelListener The channel listener to register.
	 */
	public void addChannelListener(Namespace namespace,
		ChannelListener channelListener);
	
	/**
	 * Register a ChannelListener to receive Channel messages that 
	 * have a subject that is not part of the pre-defined namespaces
	 * (e.g. RTTP, QuoteServer etc).
	 * </p><p> 
	 * If a message is received on the channel that matches a namespace
	 * for which a ChannelListener has been registered then the message will
	 * be passed to that listener.
	 * 
	 * @param namespace The namespace to register for.
	 * @param channelListener The channel listener to register.
	 */
	public void addGenericChannelListener(Namespace namespace, 
		ChannelListener channelListener);
	
	/**
	 * Create an ActiveSubscription for the specified subject.
	 * 
	 * @param subject The subject for the subscription being created.
	 * @param subscriptionListener Handler for subscription events.
	 * @return A new instance of an ActiveSubscription.
	 */
	public ActiveSubscription createActiveSubscription(String subject, 
		SubscriptionListener subscriptionListener);
	
	/**
	 * Create a Broadcast subscription for the specified namespace. All
	 * broadcast messages on the namespace will be delegated to the SubscriptionListener.
	 * 
	 * @param namespace The namespace for the subscription being created.
	 * @param subscriptionListener Handler for Broadcast subscription events.
	 * @return A new instance of a BroadcastSubscription.
	 */
	public BroadcastSubscription createBroadcastSubscription(
		Namespace namespace, SubscriptionListener subscriptionListener);
	
	/**
	 * Get the string value of a command line argument option for a particular 
	 * key.  The key is an ordered collection of command line switches to look 
	 * for - the first matching switch found will be used.
	 * @param defaultValue the value to return if the switch is not found or 
	 * has no value.
	 * @param switches the ordered collection of switches to look for. 
	 * @return The string value.
	 */
	public String getCommandOption(String defaultValue, String... switches);

	/**
	 * Allows access to the associated MBeanServer.
	 * @return The MBeanServer.
	 */
    public MBeanServer getMBeanServer();
    
    /**
	 * Get all of the peers associated with this datasource.
	 * @return A set which contains all of the associated peers to this 
	 * datasource.
	 */
    public Set<Peer> getPeers();
    
    /**
	 * Get all of the ordered peers associated with this datasource.
	 * @return A list which contains all of the associated peers to this 
	 * datasource in order.
	 */
    public List<Peer> getPeersInOrder();
    
    /**
     * Get the logger associated with the DataSource.
     * @return the logger associated with this DataSource.
     */
    public Logger getLogger();

    /**
     * Indicate to peers that this DataSource is Up. It is up to the DataSource
     * producer to call this when:
     * - It enters a valid state.</br>
     * - It is capable of publishing data therefore ready for client requests.
     */
    public void setStatusUp();
    
    /**
     * Indicates that this DataSource is not capable of publishing data.
     * It is up to the provider to call this when: 
     * - It enters a state which makes it incapable of processing requests.</br>
     * - To eagerly clean up when the datasource goes away.</br>
     * - Pauses data to specific clients due to flow-control.
     */
    public void setStatusDown();

	/**
	 * @return DataSource configuration information
	 */
	public DataSourceConfiguration getConfiguration();
	
	/**
	 * The field manager associated with this datasource.
	 * Each field has a unique number. The mapping between field name and number is
	 * defined within the fields file.
	 * @return The associated FieldManager
	 */
	public FieldManager getFieldManager();
}
