/*
 * Groups several messages for one subject into one message whose type is that of its first member.
 * addMessage rejects a message whose type differs from that type, so every held message shares one
 * type. Flags merge the wrapper's own image and non-active settings with the first member's other
 * flags, and the wrapper carries no fields of its own.
 */
package com.nornemex.datasource.internal.messaging;

import com.nornemex.datasource.internal.fields.InternalField;
import com.nornemex.datasource.messaging.Message;
import com.nornemex.datasource.messaging.record.WrapperMessage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class WrapperMessageImpl implements WrapperMessage, InternalMessage {

    private final List<Message> messages = new LinkedList<Message>();
    private String subject;
    private boolean isImage;
    private boolean isNonActive;

    protected WrapperMessageImpl(String subject) {
        this.subject = subject;
    }

    public void addMessage(Message message) {
        // A message that is not an InternalMessage makes this cast throw ClassCastException.
        InternalMessage internalMessage = (InternalMessage) message;
        // While the list is empty the type is null, so the first message is always accepted and
        // fixes the type for later ones.
        if(this.getMessageType() != null && !internalMessage.getMessageType().equals(this.getMessageType())) {
            throw new RuntimeException("Messages must be of the same Message Type when adding them into a WrapperMessage");
        }
        this.messages.add(message);
    }

    public List<Message> getMessages() {
        // Returns the live list, so callers can add messages without the type check.
        return this.messages;
    }

    public MessageType getMessageType() {
        return (getFirstMessage() == null) ? null : getFirstMessage().getMessageType();
    }

    public Collection<MessageFlag> getFlags() {
        List<MessageFlag> flags = new ArrayList<MessageFlag>();
        if (this.isImage()) {
            flags.add(MessageFlag.F_IMAGE);
        }
        if (this.isNonActive) {
            flags.add(MessageFlag.F_NONACTIVE);
        }
        // The first member's image and non-active flags are dropped because the wrapper's own
        // settings replace them.
        flags.addAll(filterMessageFlags(getFirstMessage()));
        return flags;
    }

    InternalMessage getFirstMessage() {
        InternalMessage firstMessage = null;
        if (!this.messages.isEmpty()) {
            firstMessage = (InternalMessage) this.messages.get(0);
        }
        return firstMessage;
    }

    Collection<MessageFlag> filterMessageFlags(InternalMessage message) {
        List<MessageFlag> flags = new ArrayList<MessageFlag>();
        if (message != null) {
            for (MessageFlag flag : message.getFlags()) {
                if (!flag.equals(MessageFlag.F_IMAGE) && !flag.equals(MessageFlag.F_NONACTIVE)) {
                    flags.add(flag);
                }
            }
        }
        return flags;
    }

    @Override
    public List<InternalField> getMessageFields() {
        // Fields live in the wrapped messages, so the wrapper returns an empty, unmodifiable list.
        return Collections.<InternalField>emptyList();
    }

    public void setNonActive(boolean nonActive) {
        this.isNonActive = nonActive;
    }

    public boolean isImage() {
        return this.isImage;
    }

    public void setImage(boolean image) {
        this.isImage = image;
    }

    public String getSubject() {
        return subject;
    }

    @Override
    public String toString() {
        return "WrapperMessage Subject=" + this.subject + ", Image=" + this.isImage + ", NonActive=" + this.isNonActive + ", Messages=" + this.messages;
    }
}
