package com.nornemex.datasource.messaging.mapping;

import com.nornemex.datasource.messaging.Message;

/**
 * Represents a Mapping message
 */
public interface MappingMessage extends Message {
    /**
     * Gets the subscription image flag
     * 
     * @return true if this message is the subscription image
     */
    @Override
    boolean isImage();

    /**
     * Sets the subscription image flag
     * 
     * @param image
     *            the value to set the image flag to
     */
    @Override
    void setImage(boolean image);

    /**
     * Gets the subject of this message
     * 
     * @return the subject of the message
     */
    @Override
    String getSubject();

    /**
     * Gets the version mapping count for the subject of this message
     * 
     * @return the vc mapping count for the subject
     */
    String getVersion();

    /**
     * Gets the subject that the subject of this message is mapped to
     * 
     * @return the mapped subject
     */
    String getMapping();
}
