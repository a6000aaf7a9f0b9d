package com.nornemex.datasource.messaging.news;

import com.nornemex.datasource.messaging.Field;
import com.nornemex.datasource.messaging.Message;

import java.util.List;

/**
 * Represents a News message
 */
public interface NewsMessage extends Message {

    /**
     * Get the tags associated with this story
     * 
     * @return the tags of the story
     */
    List<String> getTags();

    /**
     * Get the headline associated with this story
     * 
     * @return the headline of the story
     */
    String getHeadline();

    /**
     * Get the reference to the parent story
     * 
     * @return the reference for the parent story
     */
    String getStoryReference();

    /**
     * Set the reference to the parent story
     * 
     * @param reference
     *            the new reference for the parent story
     */
    void setStoryReference(String reference);

    /**
     * Get the date and time this news was sent. If news has been created in java it has the current system time. If it was unpacked from the network the stories time
     * is preserved.
     * 
     * @return the date and time of the news message
     */
    String getNewsDateTime();

    /**
     * Get this stories entitlement
     * 
     * @return the permission of the story
     */
    String getPermission();

    /**
     * Set the stories permission
     * 
     * @param permission
     *            the new permission of the story
     */
    void setPermission(String permission);

    /**
     * Sets a story field, update any fields already present
     * 
     * @param field
     *            the field to set
     * @param value
     *            the value of the field to set
     */
    void setField(String field, String value);

    /**
     * Get a field from this story
     * 
     * @param field
     *            the field to get
     * @return the field
     */
    Field getField(String field);
}
