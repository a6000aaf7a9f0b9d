package com.nornemex.datasource.messaging.story;

import com.nornemex.datasource.messaging.Message;

/**
 * Represents a Story message
 */
public interface StoryMessage extends Message {

}
