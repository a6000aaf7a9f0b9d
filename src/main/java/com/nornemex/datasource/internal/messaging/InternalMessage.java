package com.nornemex.datasource.internal.messaging;

import com.nornemex.datasource.internal.fields.InternalField;
import com.nornemex.datasource.messaging.Message;

import java.util.Collection;
import java.util.List;

/**
 * What the MessageMarshaller reads from a message to build the legacy DSData: type, flags and
 * fields. Every message the MessageFactory creates, except mapping messages, implements it.
 */
public interface InternalMessage extends Message {
    MessageType getMessageType();

    Collection<MessageFlag> getFlags();

    /**
     * @return the fields sent on the wire, in order
     */
    List<InternalField> getMessageFields();

    void setNonActive(boolean nonActive);
}
