/*
 * Holds an immutable subject and mapping string, with the version fixed at 1 by the constructor.
 */
package com.nornemex.datasource.internal.messaging;

import com.nornemex.datasource.messaging.mapping.MappingMessage;

public class MappingMessageImpl implements MappingMessage {
    private final String version;
    private final String subject;
    private final String mapping;

    /**
     * Only code in this package can construct one, as the message factory does.
     */
    MappingMessageImpl(String subject, String mapping) {
        this.subject = subject;
        this.mapping = mapping;
        this.version = "1";
    }

    /**
     * Never an image: isImage always returns false and setImage ignores its argument.
     */
    public boolean isImage() {
        return false;
    }

    public void setImage(boolean isImage) {
        /** Do nothing! */
    }

    /**
     * 
     * @see Message#getSubject()
     */
    public String getSubject() {
        return this.subject;
    }

    /**
     * 
     * @see MappingMessage#getVersion()
     */
    public String getVersion() {
        return this.version;
    }

    /**
     * 
     * @see MappingMessage#getMapping()
     */
    public String getMapping() {
        return this.mapping;
    }

    @Override
    public String toString() {
        return "Subject=<" + this.subject + "> Mapping=<" + this.mapping + ">";
    }
}
