/*
 * Adapts a LegacyDataSource to the InternalDataSource interface. Outgoing calls are passed to the
 * legacy object, and messages, statuses and errors are turned into wire form by a
 * MessageMarshaller and sent to every peer or to one peer by index. Incoming legacy callbacks all
 * arrive on one inner DataSource44Callbacks object, which is registered for every listener type at
 * construction. It turns peer indexes into PeerImpl objects and hands the events to the
 * connection, request/discard and update listeners this class holds. Logging goes through the
 * logger in the shared DataSourceState.
 */
package com.nornemex.datasource.internal;

import com.nornemex.datasource.ConnectionListener;
import com.nornemex.datasource.DataSourceConfiguration;
import com.nornemex.datasource.Peer;
import com.nornemex.datasource.PeerStatus;
import com.nornemex.datasource.SubjectError;
import com.nornemex.datasource.SubjectErrorEvent;
import com.nornemex.datasource.SubjectStatus;
import com.nornemex.datasource.SubjectStatusEvent;
import com.nornemex.datasource.internal.mapping.DSMappingListener;
import com.nornemex.datasource.internal.messaging.InternalMessage;
import com.nornemex.datasource.internal.messaging.MappingMessageImpl;
import com.nornemex.datasource.internal.messaging.MessageMarshaller;
import com.nornemex.datasource.internal.messaging.SubjectErrorEventImpl;
import com.nornemex.datasource.internal.messaging.SubjectStatusEventImpl;
import com.nornemex.datasource.internal.subscription.InternalUpdateListener;
import com.nornemex.datasource.messaging.Message;
import com.nornemex.datasource.messaging.mapping.MappingMessage;
import com.nornemex.datasrc.fields.FieldInfo;
import com.nornemex.datasrc.interfaces.DSData;
import com.nornemex.datasrc.interfaces.DSField;
import com.nornemex.legacydatasrc.DSDataImpl;
import com.nornemex.legacydatasrc.DSDiscardListener;
import com.nornemex.legacydatasrc.DSMessageListener;
import com.nornemex.legacydatasrc.DSNoDataListener;
import com.nornemex.legacydatasrc.DSRequestListener;
import com.nornemex.legacydatasrc.DSStatusListener;
import com.nornemex.legacydatasrc.DSUpdateListener;
import com.nornemex.legacydatasrc.LegacyDataSource;
import com.nornemex.legacydatasrc.monitoring.jmx.JMXManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import javax.management.MBeanServer;

/**
 * 4.4 implementation of InternalDataSource
 * 
 */
public class InternalDataSource44Impl implements InternalDataSource
{
   
    /**
     * Wrapped legacy data source; every operation and all field, latency, status and JMX lookups
     * go through it.
     */
    private final LegacyDataSource dataSource44;
    /**
     * Shared state that supplies the logger and the message factory used when incoming events are
     * built.
     */
    private final DataSourceState state;

    /**
     * Receives updates, subject errors and statuses; while null, the update, no-data and status
     * callbacks drop their input.
     */
    private InternalUpdateListener updateListener;

    /**
     * Receives peer requests and discards; while null, those callbacks do nothing.
     */
    private InternalRequestDiscardListener requestDiscardListener;

    private final MessageMarshaller messageMarshaller;

    private final DataSource44Callbacks dataSource44Callbacks;

    /**
     * Guarded by its own monitor; callbacks copy it under that lock, so listeners are called
     * without the lock held.
     */
    private final Set<ConnectionListener> connectionListeners = new HashSet<>();

    InternalDataSource44Impl( final LegacyDataSource dataSource44, final DataSourceState state)
    {
        this.dataSource44 = dataSource44;
        // dataSource44 must be assigned first, because the callbacks constructor reads the peer
        // list from it to build the index-to-PeerImpl map.
        this.dataSource44Callbacks = new DataSource44Callbacks();

        // One callbacks object is registered as every kind of legacy listener, so all incoming
        // events share its peer map.
        this.dataSource44.setDSRequestListener( dataSource44Callbacks );
        this.dataSource44.setDSDiscardListener( dataSource44Callbacks );
        this.dataSource44.setDSMessageListener( dataSource44Callbacks );
        this.dataSource44.setDSUpdateListener( dataSource44Callbacks );
        this.dataSource44.setDSNoDataListener( dataSource44Callbacks );
        this.dataSource44.setDSStatusListener( dataSource44Callbacks );

        this.messageMarshaller = new MessageMarshaller( dataSource44 );

        this.state = state;
    }

    public void log( final Level level, final String message, final Object... params )
    {
        state.getLogger().log( level, message, params );
    }

    public void logError( final Level level, final String message, final Throwable t )
    {
        state.getLogger().log( level, message, t );
    }

    /*
     * Configuration
     */
    @Override
    public DataSourceConfiguration getConfiguration()
    {
        return dataSource44.getConfiguration();
    }

    /*
     * Connection Listener
     */
    @Override
    public void addConnectionListener( final ConnectionListener listener )
    {
        synchronized( connectionListeners )
        {
            connectionListeners.add( listener );
        }

    }

    @Override
    public void removeConnectionListener( final ConnectionListener listener )
    {
        synchronized( connectionListeners )
        {
            connectionListeners.remove( listener );
        }
    }

    @Override
    public void setRequestDiscardListener( final InternalRequestDiscardListener listener )
    {
        this.requestDiscardListener = listener;
    }

    @Override
    public void setUpdateListener( final InternalUpdateListener uListener )
    {
        this.updateListener = uListener;
    }

    /*
     * Start & stop
     */
    @Override
    public void start()
    {
        this.dataSource44.start();
    }

    @Override
    public void stop()
    {
        this.dataSource44.stop();
    }

    /*
     * Request & discards
     */
    @Override
    public void discardSubject( final String subject )
    {
        dataSource44.getRequestDiscardOperations().discardObject( subject );
    }

    @Override
    public void requestSubject( final String subject )
    {
        dataSource44.getRequestDiscardOperations().requestObject( subject );
    }

    /*
     * Messages
     */
    @Override
    public void sendMessageToAllPeers( final Message message )
    {
        // Defaults to an active message; the flag only matters for InternalMessage instances.
        sendMessageToAllPeers( message, false );
    }
    
    @Override
    public void sendMessageToAllPeers( final Message message, final boolean nonActive )
    {
        if( message instanceof InternalMessage )
        {
            // The non-active flag is written onto the caller's message object itself before it is
            // marshalled and sent.
            messageMarshaller.marshall( castMessageIntoNonActiveInternalMessage( message, nonActive ) ).send();
        }
        else if (message instanceof MappingMessageImpl)
        {
            messageMarshaller.marshall( (MappingMessage) message ).send();
        }
        else
        {
            // Any other Message type is not sent; only a warning naming its subject is logged.
            logMessageNotRecognisedWarning( message );
        }
    }

    @Override
    public void sendMessageToPeer( final Peer peer, final Message message, final boolean nonActive )
    {
        if( message instanceof InternalMessage )
        {
            // Peers are addressed on the wire by their index, the same key used in the callbacks'
            // peer map.
            messageMarshaller.marshall( castMessageIntoNonActiveInternalMessage( message, nonActive ) ).sendToPeer( peer.getIndex() );
        }
        else if (message instanceof MappingMessageImpl)
        {
            messageMarshaller.marshall( (MappingMessage) message ).sendToPeer( peer.getIndex() );
        }
        else
        {
            logMessageNotRecognisedWarning( message );
        }
    }

    @Override
    public void sendMessageToPeer( final Peer peer, final Message message )
    {
        sendMessageToPeer( peer, message, false );
    }

    /*
     * Statuses and Errors
     */
    @Override
    public void sendStatusToAllPeers( final InternalSubjectStatusEvent statusEvent )
    {
        messageMarshaller.marshall( statusEvent ).send();
    }

    @Override
    public void sendStatusToPeer( final Peer peer, final InternalSubjectStatusEvent statusEvent )
    {
        messageMarshaller.marshall( statusEvent ).sendToPeer( peer.getIndex() );
    }

    @Override
    public void sendSubscriptionErrorToAllPeers( final InternalSubjectErrorEvent errorEvent )
    {
        messageMarshaller.marshall( errorEvent ).send();
    }

    @Override
    public void sendSubscriptionErrorToPeer( final Peer peer, final InternalSubjectErrorEvent errorEvent )
    {
        messageMarshaller.marshall( errorEvent ).sendToPeer( peer.getIndex() );
    }

    @Override
    public String getLatencyInitTimeStampFieldName()
    {
        // Resolves the latency chain's configured field name through the field manager and returns
        // the name held in its FieldInfo.
        final FieldInfo latencyInitTimeStampField = dataSource44.getFieldManager()
                .getFieldByName( dataSource44.getLatencyChainManager().getLatencyInitTimeStampFieldName() );

        return latencyInitTimeStampField.getName();
    }

    DataSource44Callbacks getDataSource44Callbacks()
    {
        return dataSource44Callbacks;
    }

    @Override
    public Set<Peer> getPeers()
    {
        // Copies the map values into a new set so later callers cannot change the set.
        return Collections.unmodifiableSet( new HashSet<Peer>( dataSource44Callbacks.peers.values() ) );
    }

    @Override
    public List<Peer> getPeersInOrder()
    {
        final List<Peer> peerList = new ArrayList<>();
        // Works because convertPeers keys the map by 0..n-1; with three peers, get(0), get(1),
        // get(2) return them in legacy list order.
        for( int i = 0; i < dataSource44Callbacks.peers.size(); i++ )
        {
            peerList.add( dataSource44Callbacks.peers.get( i ) );
        }
        return Collections.unmodifiableList( peerList );
    }

    @Override
    public void setStatusDown()
    {
        dataSource44.getStatusOperations().setStatusDown();        
    }

    @Override
    public void setStatusUp()
    {
        dataSource44.getStatusOperations().setStatusUp();
    }
    
    //JMX
    @Override
    public MBeanServer getMBeanServer()
    {
        final JMXManager jmxManager = dataSource44.getJmxManager();
        // Gives null when the legacy source has no JMX manager, meaning JMX is off.
        return jmxManager == null ? null : jmxManager.getMBeanServer();
    }
    
    private void logMessageNotRecognisedWarning( final Message message )
    {
        state.getLogger().log( Level.WARNING,
                               "Cannot send message {0} as it does not implement InternalMessage. "
                                       + "All messages should be created by the Publishers MessageFactory",
                               message.getSubject() );
    }

    private InternalMessage castMessageIntoNonActiveInternalMessage( final Message message, final boolean nonActive )
    {
        // Only called after an instanceof InternalMessage check, so the cast holds.
        final InternalMessage internalMessage = (InternalMessage) message;
        internalMessage.setNonActive( nonActive );
        return internalMessage;
    }

    class DataSource44Callbacks implements DSMessageListener, DSUpdateListener, DSRequestListener, DSDiscardListener,
            DSNoDataListener, DSStatusListener, DSMappingListener
    {
        /**
         * Unmodifiable map from legacy peer index to PeerImpl, built once when the callbacks
         * object is created, so peers added to the legacy list later are not in it.
         */
        private final Map<Integer, PeerImpl> peers;

        @SuppressWarnings("synthetic-access")
        DataSource44Callbacks()
        {
            this.peers = convertPeers();
        }

        @SuppressWarnings("synthetic-access")
        private Map<Integer, PeerImpl> convertPeers()
        {
            final Map<Integer, PeerImpl> result = new HashMap<Integer, PeerImpl>();
            final List<com.nornemex.legacydatasrc.Peer> peers44 = dataSource44.getPeers();
            for( int index = 0; index < peers44.size(); index++ )
            {
                // Each PeerImpl keeps its list position as its index, so an index in a callback
                // maps straight to this key.
                result.put( index, new PeerImpl( dataSource44.getStatusOperations(), index, peers44.get( index ) ) );
            }
            return Collections.unmodifiableMap( result );
        }

        @Override
        public void receiveMapping(String url, String mapping)
        {
        }

        @Override
        public void receiveMessage( final int peerIndex, final int messageType, final int peerID, final String peerName )
        {
            // Turns the numeric message type into a PeerStatus; a type with no status is logged
            // and ignored, leaving peer state and listeners unchanged.
            final PeerStatus status = PeerStatusEventImpl.statusForMessageTypeCode( messageType );
            if( status == null )
            {
                state.getLogger().log( Level.WARNING,
                                       "Cannot handle incoming peer message with messageType: <{0}>",
                                       messageType );
                return;
            }

            final PeerImpl peer = peers.get( peerIndex );
            // The PeerImpl's status is updated before listeners are notified, so getPeerStatus
            // already shows the new value inside onPeerStatus.
            peer.setPeerStatus( status );
            final PeerStatusEventImpl peerStatusEvent = new PeerStatusEventImpl( peer, status );

            for( final ConnectionListener listener : copyConnectionListeners() )
            {
                try
                {
                    listener.onPeerStatus( peerStatusEvent );
                }
                catch( final RuntimeException e )
                {
                    logError( Level.WARNING,
                              "Error thrown from user code ConnectionListener.onPeerStatus(" + peerStatusEvent + ")",
                              e );
                }
            }

        }

        private Set<ConnectionListener> copyConnectionListeners()
        {
            synchronized( connectionListeners )
            {
                // The snapshot lets listeners add or remove listeners during notification without
                // changing the set being iterated.
                return new HashSet<>( connectionListeners );
            }

        }

        @Override
        public void receiveUpdate( final int peerIndex, final DSData dsData )
        {
            log( Level.FINEST, "receiveUpdate " );
            // Each update block is split into one DSData per subject update, and each piece goes
            // to the listener separately with its source peer.
            if( updateListener != null )
            {
                for( final DSData subDsData : getIndividualDsDatas( dsData ) )
                {
                    ((DSDataImpl) subDsData).setSubjectWithoutMapping( dsData.getSubject() );
                    updateListener.receiveUpdate( peers.get( peerIndex ), subDsData );
                }
            }
        }

        /**
         * Separate this DS data into its component pieces if it needs to be
         * Get a list of all the DSDatas
         * @param inData where data can be more than one subject update
         * @return the data ordered into separate DSData objects
         */
        List<DSData> getIndividualDsDatas( final DSData inData )
        {
            // Splits on separator fields. With fields [a, sep, b] it returns two objects, {a} and
            // {b}; with [a, sep] it returns only {a}, since the loop ends before a new object is
            // made; with [sep, a] the first object is empty.
            final LinkedList<DSData> outDatas = new LinkedList<>();

            final Iterator<DSField> iterator = inData.iterator();
            // Starts true so the first object exists even when the input has no fields; empty
            // input yields one empty DSData.
            boolean createNewDsData = true;  //New data required

            do
            {
                if( createNewDsData )
                {
                    final DSDataImpl newData = new DSDataImpl( dataSource44, inData.getSubject() );
                    // Each piece copies the input's subject, flags and type, so all pieces of one
                    // block carry the same header values.
                    newData.setFlags( inData.getFlags() );
                    newData.setType( inData.getType() );

                    outDatas.add( newData );
                    createNewDsData = false;
                }

                // Null covers an input with no fields on the first pass, so nothing is added.
                final DSField field = iterator.hasNext() ? iterator.next() : null;
                //A field numbered -65536 separates one update from the next
                if( field != null && field.getFieldInfo().getNumber() == -65536 )
                {
                    createNewDsData = true;
                }
                else if( field != null )
                {
                    outDatas.getLast().addData( field );
                }

            }
            while( iterator.hasNext() );

            return outDatas;
        }

        @Override
        public void receiveRequest( final int peerIndex, final String[] subjects )
        {

            if( requestDiscardListener != null )
            {
                requestDiscardListener.onRequest( peers.get( peerIndex ), subjects );
            }

        }

        @Override
        public void receiveDiscard( final int peerIndex, final String[] subjects )
        {

            if( requestDiscardListener != null )
            {
                requestDiscardListener.onDiscard( peers.get( peerIndex ), subjects );
            }

        }

        @Override
        public void receiveNoData( final int peerIndex, final String subject, final int flags )
        {
            // Returns before decoding the flags, so with no update listener even unknown flags are
            // not logged.
            if( updateListener == null )
            {
                return;
            }

            final SubjectError error = SubjectErrorEventImpl.toSubjectError( flags );
            // Error numbers with no SubjectError mapping give null and are logged and dropped.
            if( error == null )
            {
                log(Level.WARNING, "Cannot handle incoming nodata with flags: <{0}>", flags );
                return;
            }

            final Peer peer = peers.get( peerIndex );

            // The error event comes from the shared message factory, so it is built the same way
            // as events created elsewhere.
            final SubjectErrorEvent eventError = state.getMessageFactory().createSubjectErrorEvent( subject, error );
            updateListener.receiveSubjectError( peer, eventError );
        }

        @Override
        public void receiveStatus( final int peerIndex, final String name, final int serialForm, final int code, final String message )
        {
            // Returns before decoding, so with no update listener unknown serial forms are not
            // logged.
            if( updateListener == null )
            {
                return;
            }

            // The numeric serial form is turned into a SubjectStatus; unknown values give null,
            // which is logged and dropped.
            final SubjectStatus status = SubjectStatusEventImpl.fromSerialForm( serialForm );
            if( status == null )
            {
                log( Level.WARNING, "Cannot handle incoming status message with serial form: <{0}>", serialForm );
                return;
            }

            // The event is built from the status name, the decoded status and the text message.
            final SubjectStatusEvent event = state.getMessageFactory().createSubjectStatusEvent( name, status, message );
            final Peer peer = peers.get( peerIndex );
            updateListener.receiveSubjectStatus( peer, event );

        }

    }

}
