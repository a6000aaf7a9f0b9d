package com.nornemex.datasource.internal.messaging;

import com.nornemex.datasource.internal.fields.InternalField;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the subject, type, image and non-active state of a message, and the list of its wire
 * fields, which subclasses fill. Subclasses give their flags.
 */
abstract class AbstractMessage implements InternalMessage {
    protected final String subject;
    protected boolean isImage;
    protected boolean isNonActive;
    protected final List<InternalField> messageFields = new ArrayList<InternalField>();
    private final MessageType messageType;

    AbstractMessage(String subject, MessageType messageType) {
        this.subject = subject;
        this.messageType = messageType;
    }

    public String getSubject() {
        return subject;
    }

    public boolean isImage() {
        return isImage;
    }

    public void setImage(boolean image) {
        this.isImage = image;
    }

    public void setNonActive(boolean nonActive) {
        this.isNonActive = nonActive;
    }

    public MessageType getMessageType() {
        return messageType;
    }

    public List<InternalField> getMessageFields() {
        return messageFields;
    }

    /**
     * @return F_IMAGE and F_NONACTIVE as far as they are set, for messages with no other flags
     */
    List<MessageFlag> getImageAndNonActiveFlags() {
        List<MessageFlag> flags = new ArrayList<MessageFlag>();
        if (isImage) {
            flags.add(MessageFlag.F_IMAGE);
        }
        if (isNonActive) {
            flags.add(MessageFlag.F_NONACTIVE);
        }
        return flags;
    }
}
