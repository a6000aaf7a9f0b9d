package com.nornemex.datasource.messaging;

/**
 * A message for one subject, created by the MessageFactory.
 */
public interface Message {
    /**
     * @return the subject of this message
     */
    String getSubject();

    /**
     * @return true if this message is a complete image of the subject rather than an update
     */
    boolean isImage();

    /**
     * Sets whether this message is a complete image of the subject.
     * 
     * @param image
     *            the value to set the image flag to
     */
    void setImage(boolean image);
}
