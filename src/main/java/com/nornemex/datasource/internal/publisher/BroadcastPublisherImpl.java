/*
 * Sends messages, mapping messages, and subject error and status events to data source peers,
 * gated by the namespace given at construction. Each publish method first tests the subject with
 * matchesNamespace; on a mismatch it logs a warning and returns without sending or throwing.
 * Events must be the internal event types; any other type is logged and rejected with an
 * IllegalArgumentException. Sending goes through the InternalDataSource taken from the
 * DataSourceState when the object is built. onRequest and onDiscard return the same namespace test
 * for a subject.
 */
package com.nornemex.datasource.internal.publisher;

import com.nornemex.datasource.Peer;
import com.nornemex.datasource.SubjectErrorEvent;
import com.nornemex.datasource.SubjectStatusEvent;
import com.nornemex.datasource.internal.DataSourceState;
import com.nornemex.datasource.internal.InternalDataSource;
import com.nornemex.datasource.internal.InternalSubjectErrorEvent;
import com.nornemex.datasource.internal.InternalSubjectStatusEvent;
import com.nornemex.datasource.messaging.Message;
import com.nornemex.datasource.messaging.MessageFactory;
import com.nornemex.datasource.messaging.mapping.MappingMessage;
import com.nornemex.datasource.namespace.Namespace;
import com.nornemex.datasource.publisher.BroadcastPublisher;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Publisher implementation that only publishes messages and events whose subject matches its namespace.
 */
class BroadcastPublisherImpl implements BroadcastPublisher, InternalPublisher
{
    /**
     * Read once from the state in the constructor and used for every send and log below.
     */
    private final InternalDataSource internalDataSource;
    private final Logger logger;
    private final MessageFactory messageFactory;
    private final Namespace namespace;

    public BroadcastPublisherImpl(DataSourceState state, Namespace namespace)
    {
        internalDataSource = state.getInternalDataSource();
        logger = state.getLogger();
        messageFactory = state.getMessageFactory();
        this.namespace = namespace;
    }

    @Override
    public MessageFactory getMessageFactory()
    {
        return messageFactory;
    }

    @Override
    public void publishInitialMessage(Message message)
    {
        // The namespace test comes before any other check, so a message outside the namespace is
        // only logged, never altered or sent.
        if (!matchesNamespace(message.getSubject()))
        {
            log(Level.WARNING, "Cannot send message with subject <{0}>: does not match namespace <{1}>", message.getSubject(), namespace);
            return;
        }

        // The caller's message object is changed in place: an update passed here is turned into an
        // image before it goes to the peers.
        if (!message.isImage())
        {
            log(Level.WARNING, "Message <{0}> passed to publishInitialMessage() is an Update: adding the image flag", message);
            message.setImage(true);
        }
        internalDataSource.sendMessageToAllPeers(message, true);
    }

    @Override
    public void publishToSubscribedPeers(Message message)
    {
        if (!matchesNamespace(message.getSubject()))
        {
            log(Level.WARNING, "Cannot send message with subject <{0}>: does not match namespace <{1}>", message.getSubject(), namespace);
            return;
        }

        // Sent through the same call as publishInitialMessage, but the image flag is left as the
        // caller set it.
        internalDataSource.sendMessageToAllPeers(message, true);
    }

    @Override
    public void publishToPeer(Peer peer, Message message)
    {
        if (!matchesNamespace(message.getSubject()))
        {
            log(Level.WARNING, "Cannot send message with subject <{0}>: does not match namespace <{1}>", message.getSubject(), namespace);
            return;
        }

        // Goes only to the given peer rather than to all peers.
        internalDataSource.sendMessageToPeer(peer, message, true);
    }

    @Override
    public void publishSubjectErrorEvent(SubjectErrorEvent subjectErrorEvent)
    {
        // A mismatch returns quietly even for an event of a foreign type, because the type check
        // below is reached only when the subject matches.
        if (!matchesNamespace(subjectErrorEvent.getSubject()))
        {
            log(Level.WARNING, "Cannot send subject error event <{0}> with subject <{1}>: does not match namespace <{2}>", subjectErrorEvent, subjectErrorEvent.getSubject(), namespace);
            return;
        }

        // Only InternalSubjectErrorEvent instances can be handed to the data source. Any other
        // implementation is logged and rejected with an IllegalArgumentException, which reaches
        // the caller.
        if (subjectErrorEvent instanceof InternalSubjectErrorEvent)
        {
            InternalSubjectErrorEvent internalError = (InternalSubjectErrorEvent) subjectErrorEvent;
            internalDataSource.sendSubscriptionErrorToAllPeers(internalError);
        }
        else
        {
            String message =
                    "Cannot send SubjectErrorEvent that was not created by DataSource for Java. " +
                    "Implementations of SubjectErrorEvent should only be created by calling " +
                    "MessageFactory.createSubjectErrorEvent(). Event: " + subjectErrorEvent;
            logger.warning(message);
            throw new IllegalArgumentException(message);
        }
    }

    @Override
    public void publishSubjectStatusEvent(SubjectStatusEvent subjectStatusEvent)
    {
        if (!matchesNamespace(subjectStatusEvent.getSubject()))
        {
            log(
                    Level.WARNING,
                    "Cannot send subject status event <{0}> with subject <{1}>: does not match namespace <{2}>",
                    subjectStatusEvent,
                    subjectStatusEvent.getSubject(),
                    namespace
            );
            return;
        }

        // Same type gate as for error events, here requiring InternalSubjectStatusEvent.
        if (subjectStatusEvent instanceof InternalSubjectStatusEvent)
        {
            InternalSubjectStatusEvent internalEvent = (InternalSubjectStatusEvent) subjectStatusEvent;
            internalDataSource.sendStatusToAllPeers(internalEvent);
        }
        else
        {
            String message =
                    "Cannot send SubjectStatusEvent that was not created by DataSource for Java. " +
                    "Implementations of SubjectStatusEvent should only be created by calling " +
                    "MessageFactory.createSubjectStatusEvent(). Event: " + subjectStatusEvent;
            logger.warning(message);
            throw new IllegalArgumentException(message);
        }
    }

    @Override
    public void publishSubjectErrorEvent(Peer peer, SubjectErrorEvent subjectErrorEvent)
    {
        // Same checks as the overload without a peer, but the error goes only to the given peer.
        if (!matchesNamespace(subjectErrorEvent.getSubject()))
        {
            log(Level.WARNING, "Cannot send subject error event <{0}> with subject <{1}>: does not match namespace <{2}>", subjectErrorEvent, subjectErrorEvent.getSubject(), namespace);
            return;
        }

        if (subjectErrorEvent instanceof InternalSubjectErrorEvent)
        {
            InternalSubjectErrorEvent internalError = (InternalSubjectErrorEvent) subjectErrorEvent;
            internalDataSource.sendSubscriptionErrorToPeer(peer, internalError);
        }
        else
        {
            String message =
                    "Cannot send SubjectErrorEvent that was not created by DataSource for Java. "
                           + "Implementations of SubjectErrorEvent should only be created by calling "
                           + "MessageFactory.createSubjectErrorEvent(). Event: "
                           + subjectErrorEvent;
            logger.warning(message);
            throw new IllegalArgumentException(message);
        }
    }

    @Override
    public void publishSubjectStatusEvent(Peer peer, SubjectStatusEvent subjectStatusEvent)
    {
        // Same checks as the overload without a peer, but the status goes only to the given peer.
        if (!matchesNamespace(subjectStatusEvent.getSubject()))
        {
            log(
                    Level.WARNING,
                    "Cannot send subject status event <{0}> with subject <{1}>: does not match namespace <{2}>",
                    subjectStatusEvent,
                    subjectStatusEvent.getSubject(),
                    namespace
            );
            return;
        }

        if (subjectStatusEvent instanceof InternalSubjectStatusEvent)
        {
            InternalSubjectStatusEvent internalEvent = (InternalSubjectStatusEvent) subjectStatusEvent;
            internalDataSource.sendStatusToPeer(peer, internalEvent);
        }
        else
        {
            String message =
                    "Cannot send SubjectStatusEvent that was not created by DataSource for Java. " +
                    "Implementations of SubjectStatusEvent should only be created by calling " +
                    "MessageFactory.createSubjectStatusEvent(). Event: " + subjectStatusEvent;
            logger.warning(message);
            throw new IllegalArgumentException(message);
        }
    }

    @Override
    public boolean onRequest(Peer peer, String subject)
    {
        // Accepts the request exactly when the subject matches the namespace. A namespace that
        // throws counts as no match.
        return matchesNamespace(subject);
    }

    @Override
    public boolean onDiscard(Peer peer, String subject)
    {
        // Same test as onRequest, applied to discards.
        return matchesNamespace(subject);
    }

    /**
     * Any exception from the namespace is logged with the namespace class name and treated as no
     * match, so publishing and request handling carry on instead of failing.
     */
    private boolean matchesNamespace(String subject)
    {
        try
        {
            return namespace.match(subject);
        }
        catch (Exception error)
        {
            logger.log(Level.WARNING, "Exception while matching namespace for class " + namespace.getClass().getName(), error);
            return false;
        }
    }

    /**
     * Passes the arguments as parameters, so the {0}, {1} and {2} placeholders in the messages are
     * filled in by the logging framework when the record is formatted.
     */
    private void log(Level level, String message, Object... args)
    {
        logger.log(level, message, args);
    }


    @Override
    public void publishMappingMessage(MappingMessage mappingMessage)
    {
        // Same namespace gate as for plain messages; the mapping message goes to all peers through
        // the overload without the boolean flag.
        if (!matchesNamespace(mappingMessage.getSubject()))
        {
            log(Level.WARNING, "Cannot send message with subject <{0}>: does not match namespace <{1}>", mappingMessage.getSubject(), namespace);
            return;
        }

        internalDataSource.sendMessageToAllPeers(mappingMessage);
    }
}
