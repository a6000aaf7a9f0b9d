package com.nornemex.datasource.internal;

import com.nornemex.datasource.ConnectionListener;
import com.nornemex.datasource.DataSourceConfiguration;
import com.nornemex.datasource.Peer;
import com.nornemex.datasource.internal.subscription.InternalUpdateListener;
import com.nornemex.datasource.messaging.Message;

import java.util.List;
import java.util.Set;

import javax.management.MBeanServer;

/**
 * Internal view of a running datasource, used by the rest of the internal package. Peers are
 * addressed by their index. getPeers gives an unordered snapshot, while getPeersInOrder lists them
 * by index. The send overloads without a nonActive flag send the message as active. getMBeanServer
 * returns null when JMX is not enabled, so callers must check for null. The request/discard
 * listener and the update listener each hold one value, replaced by their setters, while
 * connection listeners form a set that can hold many. InternalDataSource44Impl implements this on
 * top of a LegacyDataSource, delegating start, stop, status and request/discard operations to it
 * and turning its callbacks into Peer objects and subject events.
 */
public interface InternalDataSource
{
    /**
     * Start the data source.
     */
    void start();

    /**
     * Stop the datasource.
     */
    void stop();

    /**
     * Add a listener for connections/disconnections.
     * 
     * @param listener
     *        to add
     */
    void addConnectionListener( ConnectionListener listener );

    /**
     * Remove a listener for connections/disconnections.
     * 
     * @param listener
     *        to remove
     */
    void removeConnectionListener( ConnectionListener listener );

    /**
     * Set the listener for requests so the publisher can start publishing data.
     * 
     * @param listener
     *        to add
     */
    void setRequestDiscardListener( InternalRequestDiscardListener listener );

    /**
     * Set the listener for receiving subscription updates/errors/statuses.
     * 
     * @param uListener
     *        to add
     */
    void setUpdateListener( InternalUpdateListener uListener );

    /**
     * Sends a SubjectErrorEvent to all peers connected to the datasource.
     * 
     * @param event
     *        The SubjectErrorEvent
     */
    void sendSubscriptionErrorToAllPeers( InternalSubjectErrorEvent event );

    /**
     * Sends a SubjectErrorEvent to a peer.
     * 
     * @param peer
     * @param event
     *        The SubjectErrorEvent
     */
    void sendSubscriptionErrorToPeer( Peer peer, InternalSubjectErrorEvent event );

    /**
     * Sends a SubjectStatusEvent to all peers connected to the datasource.
     * 
     * @param event
     *        The SubjectStatusEvent
     */
    void sendStatusToAllPeers( InternalSubjectStatusEvent event );

    /**
     * Sends a SubjectStatusEvent to a peer.
     * 
     * @param peer
     * @param event
     *        The SubjectStatusEvent
     */
    void sendStatusToPeer( Peer peer, InternalSubjectStatusEvent event );

    /**
     * Send a message to all peers connected to the datasource.
     * 
     * @param message
     *        The message to send
     */
    void sendMessageToAllPeers( Message message );

    /**
     * Send a message to all peers connected to the datasource.
     * 
     * @param message The message to send
     * @param nonActive mark the message as non-active
     */
    void sendMessageToAllPeers( Message message, boolean nonActive );

    /**
     * Send a message to a peer.
     * 
     * @param peer
     * @param message
     *        The message to send
     */
    void sendMessageToPeer( Peer peer, Message message );

    /**
     * Send a message to a peer.
     * 
     * @param peer
     * @param message The message to send
     * @param nonActive mark the message as non-active
     */
    void sendMessageToPeer( Peer peer, Message message, boolean nonActive );

    /**
     * Request the given subject.
     * 
     * @param subject
     */
    void requestSubject( String subject );

    /**
     * Discard the given subject.
     * 
     * @param subject
     *        String
     */
    void discardSubject( String subject );

    /**
     * Returns the MBeanServer for this datasource, or null if JMX is not enabled.
     * 
     * @return MBeanServer
     * 
     */
    MBeanServer getMBeanServer();

    /**
     * 
     * @return An unmodifiable copy of the peers that this datasource is connected to
     */
    Set<Peer> getPeers();

    /**
     * @return An unmodifiable list of the peers in index order.
     */
    List<Peer> getPeersInOrder();

    /**
     * Sets the status of the datasource to down.
     */
    void setStatusDown();

    /**
     * Sets the status of the datasource to up.
     */
    void setStatusUp();

    /**
     * Return the datasource configuration
     */
    DataSourceConfiguration getConfiguration();

    /**
     * @return the name of the latency timestamp field
     */
    String getLatencyInitTimeStampFieldName();

}
