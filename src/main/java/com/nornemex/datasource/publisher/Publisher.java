package com.nornemex.datasource.publisher;

import com.nornemex.datasource.SubjectErrorEvent;
import com.nornemex.datasource.SubjectStatusEvent;
import com.nornemex.datasource.messaging.Message;
import com.nornemex.datasource.messaging.MessageFactory;
import com.nornemex.datasource.messaging.mapping.MappingMessage;

/**
 * This interface represents the route back to the cachers for the Datasource. It provides the methods necessary for the peer manager to sending messages directly
 * to the Cachers
 */
public interface Publisher {
    /**
     * Gives the factory that builds messages to send through this publisher.
     */
    public MessageFactory getMessageFactory();

    public void publishInitialMessage(Message initialMessage);

    /**
     * Sends to peers holding a subscription, unlike BroadcastPublisher.publishToPeer, which names
     * one peer.
     */
    public void publishToSubscribedPeers(final Message message);

    /**
     * Mapping messages have their own method rather than going through the general publish calls.
     */
    void publishMappingMessage(final MappingMessage mappingMessage);

    void publishSubjectErrorEvent(SubjectErrorEvent subjectErrorEvent);

    void publishSubjectStatusEvent(SubjectStatusEvent subjectStatusEvent);
}
