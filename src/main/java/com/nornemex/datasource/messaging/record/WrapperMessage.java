/*
 * Message holding other messages, added one by one and returned as a list.
 */
package com.nornemex.datasource.messaging.record;

import com.nornemex.datasource.messaging.Message;

import java.util.List;

public interface WrapperMessage extends Message {
    void addMessage(Message message);

    List<Message> getMessages();
}
