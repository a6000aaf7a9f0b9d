/*
 * Shared request, discard and publishing logic for a publisher that serves the subjects of one
 * namespace to remote peers. Incoming requests and discards are filtered by provider presence and
 * namespace, then recorded in subjectMap, and subclasses are told through handleRequest,
 * handleDiscard and handleLastDiscard. The publish methods look up the subject's entry and hand
 * the message or event to it, so a subject can be published to only while some peer has requested
 * it. Within this class every access to subjectMap and its entries happens under lock, while the
 * subclass callbacks run outside it. A peer going down is turned into a discard of every subject
 * currently in the map.
 */
package com.nornemex.datasource.internal.publisher;

import com.nornemex.datasource.ConnectionListener;
import com.nornemex.datasource.Peer;
import com.nornemex.datasource.PeerStatus;
import com.nornemex.datasource.PeerStatusEvent;
import com.nornemex.datasource.SubjectErrorEvent;
import com.nornemex.datasource.SubjectStatusEvent;
import com.nornemex.datasource.internal.DataSourceState;
import com.nornemex.datasource.internal.InternalSubjectErrorEvent;
import com.nornemex.datasource.internal.InternalSubjectStatusEvent;
import com.nornemex.datasource.messaging.Message;
import com.nornemex.datasource.messaging.MessageFactory;
import com.nornemex.datasource.messaging.mapping.MappingMessage;
import com.nornemex.datasource.namespace.Namespace;
import com.nornemex.datasource.publisher.DataProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import static java.util.logging.Level.FINE;
import static java.util.logging.Level.FINER;
import static java.util.logging.Level.INFO;
import static java.util.logging.Level.SEVERE;
import static java.util.logging.Level.WARNING;

abstract class PublisherBase implements InternalPublisher, ConnectionListener
{
    /**
     * Log-and-throw texts, each completed by appending the string form of the rejected event or
     * message.
     */
    private static final String CANNOT_SEND_SUBJECT_STATUS_EVENT = "Cannot send SubjectStatusEvent "
                                                                   + "that was not created by DataSource for Java. "
                                                                   + "Implementations of SubjectStatusEvent should "
                                                                   + "only be created by calling "
                                                                   + "MessageFactory.createSubjectStatusEvent()."
                                                                   + " Event: ";
    private static final String CANNOT_SEND_SUBJECT_ERROR_EVENT = "Cannot send SubjectErrorEvent "
                                                                  + "that was not created by DataSource for Java. "
                                                                  + "Implementations of SubjectErrorEvent should "
                                                                  + "only be created by calling "
                                                                  + "MessageFactory.createSubjectErrorEvent()."
                                                                  + " Event: ";
    private static final String CANNOT_SEND_MESSAGE = "Cannot send Message that was not created by DataSource for Java."
                                                      + " Implementations of Message should only be created by calling "
                                                      + "methods on the MessageFactory. Event: ";

    protected final DataSourceState state;
    protected final Namespace namespace;
    protected final DataProvider dataProvider;
    /**
     * Maps a subject to its pending and subscribed peers; an entry is created together with its
     * first peer, removed when its last peer is deleted, and also dropped after an error event is
     * published for the subject.
     */
    protected final Map<String, SubjectPeerSubscriptions> subjectMap = new HashMap<>();

    /**
     * Guards subjectMap and the entries in it, whose methods do no locking of their own and
     * require the caller to serialise them.
     */
    protected final Object lock = new Object();

    protected PublisherBase(final DataSourceState state,
                            final Namespace namespace,
                            final DataProvider dataProvider)
    {
        this.state = state;
        this.namespace = namespace;
        this.dataProvider = dataProvider;
        // Registering for peer status events is what lets onPeerStatus release a downed peer's
        // subscriptions.
        state.getInternalDataSource().addConnectionListener(this);
    }

    @Override
    public MessageFactory getMessageFactory()
    {
        return state.getMessageFactory();
    }

    @Override
    public void publishInitialMessage(final Message message)
    {
        // Any exception thrown in this block, whether from marking the message or from sending it,
        // is logged and rethrown as an IllegalArgumentException carrying CANNOT_SEND_MESSAGE
        // followed by the message.
        try
        {
            // The initial message is what a waiting peer takes as its image.
            if (!message.isImage())
            {
                message.setImage(true);
            }
            synchronized (lock)
            {
                final SubjectPeerSubscriptions subjectPeerSubscriptions = subjectMap.get(message.getSubject());

                if (subjectPeerSubscriptions != null)
                {
                    // Sends to each peer still waiting for its first message and moves it to the
                    // subscribed list; peers already subscribed are not sent this message.
                    subjectPeerSubscriptions.publishInitialMessage(message);
                }
                else
                {
                    state.getLogger().warning("publishInitialMessage called with unknown subject: " +
                                              message.getSubject());
                }
            }
        }
        catch (final Exception e)
        {
            warnAndThrow(CANNOT_SEND_MESSAGE + message, e);
        }
    }

    @Override
    public void publishToSubscribedPeers(final Message message)
    {
        try
        {
            synchronized (lock)
            {
                final SubjectPeerSubscriptions subjectPeerSubscriptions = subjectMap.get(message.getSubject());

                if (subjectPeerSubscriptions != null)
                {
                    // Updates go only to subscribed peers; if the message is an image, pending
                    // peers also receive it and become subscribed.
                    subjectPeerSubscriptions.publishToSubscribedPeers(message);
                }
                else
                {
                    state.getLogger().warning("publishToSubscribedPeers called with unknown subject: " +
                                              message.getSubject());
                }
            }
        }
        catch (final Exception e)
        {
            warnAndThrow(CANNOT_SEND_MESSAGE + message, e);
        }
    }

    @Override
    public void publishMappingMessage(MappingMessage mappingMessage)
    {
        synchronized(lock)
        {
            final SubjectPeerSubscriptions subjectPeerSubscriptions = subjectMap.get(mappingMessage.getSubject());
            if (null != subjectPeerSubscriptions)
            {
                // A mapping message goes to pending and subscribed peers alike and changes neither
                // list; exceptions here are not wrapped.
                subjectPeerSubscriptions.publishMappingMessage(mappingMessage);
            }
            else
            {
                log(WARNING, "publishMappingMessage called with unknown subject: " + mappingMessage.getSubject());
            }
        }
    }

    @Override
    public void publishSubjectErrorEvent(final SubjectErrorEvent subjectErrorEvent)
    {
        // warnAndThrow always throws, so the cast below is reached only for internal events.
        if (!(subjectErrorEvent instanceof InternalSubjectErrorEvent))
        {
            warnAndThrow(CANNOT_SEND_SUBJECT_ERROR_EVENT + subjectErrorEvent);
        }
        final InternalSubjectErrorEvent internalEvent = (InternalSubjectErrorEvent) subjectErrorEvent;

        synchronized (lock)
        {
            final SubjectPeerSubscriptions peerInfo = subjectMap.get(subjectErrorEvent.getSubject());

            if (peerInfo != null)
            {
                peerInfo.publishErrorEvent(internalEvent);
                // Once the error is sent, the subject's entry is dropped, so later publishes for
                // it log an unknown subject and a new request starts a fresh entry with the peer
                // pending.
                subjectMap.remove(peerInfo.getSubject());
            }
            else
            {
                state.getLogger().warning("publishSubjectErrorEvent called with unknown subject: " +
                                          subjectErrorEvent.getSubject());
            }
        }
    }

    @Override
    public void publishSubjectStatusEvent(final SubjectStatusEvent subjectStatusEvent)
    {
        if (!(subjectStatusEvent instanceof InternalSubjectStatusEvent))
        {
            warnAndThrow(CANNOT_SEND_SUBJECT_STATUS_EVENT + subjectStatusEvent);
        }

        synchronized (lock)
        {
            final SubjectPeerSubscriptions peerInfo = subjectMap.get(subjectStatusEvent.getSubject());

            if (peerInfo != null)
            {
                // Only subscribed peers get status events; peers still waiting for their first
                // message do not.
                peerInfo.publishStatusEvent(subjectStatusEvent);
            }
            else
            {
                state.getLogger().warning("publishSubjectStatusEvent called with unknown subject: " +
                                          subjectStatusEvent.getSubject());
            }
        }
    }

    /**
     * Logs at WARNING with the cause attached, then throws the very exception that was logged.
     */
    private void warnAndThrow(String message, Exception e)
    {
        // this makes sure that why we got rejected a message is clear.
        IllegalArgumentException exception = new IllegalArgumentException(message, e);
        log(WARNING, message, exception);
        throw exception;
    }

    private void warnAndThrow(String message)
    {
        log(WARNING, message);
        throw new IllegalArgumentException(message);
    }

    /**
     * Returns true when this publisher takes the subject, including a repeat request by the same
     * peer, so PublisherManager stops polling; false passes the request on to the next publisher.
     */
    @Override
    public boolean onRequest(Peer peer, String subject)
    {
        // no data provider set, so the request is ignored
        if (dataProvider == null)
        {
            log(INFO, "Ignoring request for {0} from peer {1} [{2}} as DataProvider has not been set", subject, peer.getName(), peer.getIndex());
            return false;
        }
        // check the subject matches our namespace else drop
        if (!matchesNamespace(subject))
        {
            log(FINE, "Namespace {0} does not match {1}", namespace, subject);
            return false;
        }

        synchronized (lock)
        {
            final SubjectPeerSubscriptions subjectPeerSubscriptions = subjectMap.get(subject);

            if (subjectPeerSubscriptions != null)
            {
                // A repeat request leaves the peer's state unchanged and does not call
                // handleRequest again.
                if (subjectPeerSubscriptions.hasPeer(peer))
                {
                    log(INFO, "Ignoring request for {0} by peer {1} [{2}] as it has already been requested by that peer", subject, peer.getName(), peer.getIndex());
                    return true;
                }
                log(FINE, "Adding peer, {0} [{1}], to existing Subject, {2}, in subject interest map", peer.getName(), peer.getIndex(), subject);
                subjectPeerSubscriptions.addPeer(peer);
            }
            else
            {
                log(FINE, "Adding peer, {0} [{1}], to new Subject, {2}, in subject interest map", peer.getName(), peer.getIndex(), subject);
                subjectMap.put(subject, createSubjectPeerSubscriptionsWithPeer(subject, peer));
            }
        }

        // The subclass is called outside the lock and after the peer is recorded, so anything it
        // publishes for this subject finds the entry in subjectMap; if it throws, the request is
        // reported as not handled.
        try
        {
            handleRequest(peer, subject);
            return true;
        }
        catch (final Exception e)
        {
            log(SEVERE, "Exception thrown whilst calling user's DataProvider onRequest callback: ", e);
            return false;
        }
    }

    private SubjectPeerSubscriptions createSubjectPeerSubscriptionsWithPeer(final String subject, final Peer peer)
    {
        final SubjectPeerSubscriptions subjectPeerSubscriptions = new SubjectPeerSubscriptionsImpl(state, subject);

        subjectPeerSubscriptions.addPeer(peer);

        return subjectPeerSubscriptions;
    }

    /**
     * Returns true only when this publisher held the peer for the subject and the subclass
     * callback completed; the manager stops at the first true.
     */
    @Override
    public boolean onDiscard(Peer peer, String subject)
    {
        // no data provider set, so the discard is ignored
        if (dataProvider == null)
        {
            log(INFO, "Ignoring discard for {0} from peer with index {1} as DataProvider has not been set", subject, peer.getIndex());
            return false;
        }
        // check the subject matches our namespace else drop
        if (!matchesNamespace(subject))
        {
            log(FINE, "Namespace {0} does not match {1}", namespace, subject);
            return false;
        }
        boolean lastDiscard = false;
        synchronized (lock)
        {
            final SubjectPeerSubscriptions subjectPeerSubscriptions = subjectMap.get(subject);

            if (subjectPeerSubscriptions == null)
            {
                log(INFO, "Ignoring discard for {0} by peer {1} [{2}] as no peers have requested that subject", subject, peer.getName(), peer.getIndex());
                return false;
            }

            if (!deletePeerFromSubjectPeerSubscriptions(subjectPeerSubscriptions, peer))
            {
                log(INFO, "Ignoring discard for {0} by peer {1} [{2}] as it is not in the requested state for that peer", subject, peer.getName(), peer.getIndex());
                return false;
            }
            // Read under the lock right after the peer is removed; with peers A and B on a
            // subject, A's discard leaves B and calls handleDiscard, then B's discard empties the
            // entry and calls handleLastDiscard.
            lastDiscard = subjectPeerSubscriptions.isEmpty();
        }

        if (lastDiscard)
        {
            try
            {
                handleLastDiscard(peer, subject);
            }
            catch (final Exception e)
            {
                log(SEVERE, "Exception thrown whilst calling user's DataProvider onDiscard callback: ", e);
                return false;
            }
        }
        else
        {
            try
            {
                handleDiscard(peer, subject);
            }
            catch (final Exception e)
            {
                log(SEVERE, "Exception thrown whilst calling user's DataProvider OnDiscard callback: ", e);
                return false;
            }
        }

        return true;
    }

    /**
     * Returns whether the peer was registered; when its removal empties the entry, the subject
     * also leaves subjectMap, so the caller must hold lock.
     */
    private boolean deletePeerFromSubjectPeerSubscriptions(final SubjectPeerSubscriptions subjectPeerSubscriptions,
                                                           final Peer peer)
    {
        final boolean peerExisted = subjectPeerSubscriptions.hasPeer(peer);

        if (peerExisted)
        {
            subjectPeerSubscriptions.deletePeer(peer);

            if (subjectPeerSubscriptions.isEmpty())
            {
                subjectMap.remove(subjectPeerSubscriptions.getSubject());
            }
        }
        return peerExisted;
    }

    /**
     * A namespace that throws is logged and treated as not matching, so the request or discard
     * falls through to other publishers.
     */
    private boolean matchesNamespace(final String subject)
    {
        try
        {
            return namespace.match(subject);
        }
        catch (final Exception error)
        {
            log(WARNING, "Exception while matching namespace for class " + namespace.getClass().getName(),
                error);
            return false;
        }
    }

    @Override
    public void onPeerStatus(PeerStatusEvent peerStatusEvent)
    {
        if (peerStatusEvent.getPeerStatus() == PeerStatus.DOWN)
        {
            final Peer peer = peerStatusEvent.getPeer();
            log(INFO, "Peer {0} [{1}] is DOWN: Discarding all its requested subjects", peer.getName(), peer.getIndex());

            // Keys are copied under the lock and iterated afterwards because each onDiscard takes
            // the lock itself and may remove entries from subjectMap.
            final List<String> subjects = new ArrayList<>();

            synchronized (lock)
            {
                subjects.addAll(subjectMap.keySet());
            }

            log(FINER, "Discarding all subjects for peer {0} [{1}]: {2}", peer.getName(), peer.getIndex(), subjects);

            // Subjects this peer never requested are logged and ignored by onDiscard; the rest
            // follow the normal discard path, including handleLastDiscard when the peer was the
            // last one.
            for (final String subject : subjects)
            {
                onDiscard(peer, subject);
            }
        }
    }

    /**
     * Called after the peer has been added to subjectMap, with the lock released.
     */
    public abstract void handleRequest(Peer peer, String subject);

    /**
     * Called when a discard leaves other peers on the subject.
     */
    public abstract void handleDiscard(Peer peer, String subject);

    /**
     * Called when the discarding peer was the last one, after the subject's entry has been
     * removed.
     */
    public abstract void handleLastDiscard(Peer peer, String subject);

    /**
     * Chosen over the varargs overload whenever the third argument is a Throwable, so the
     * exception is attached to the log record rather than used as a format parameter.
     */
    private void log(final Level level, final String message, final Throwable thrown)
    {
        state.getLogger().log(level, message, thrown);
    }

    /**
     * Params fill the {0}-style placeholders in message through the logger's standard formatting.
     */
    private void log(final Level level, final String message, Object... params)
    {
        state.getLogger().log(level, message, params);
    }
}
