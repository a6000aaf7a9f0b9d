package com.nornemex.datasource.messaging.page;

import com.nornemex.datasource.messaging.Message;

/**
 * Represents a Page message
 */
public interface PageMessage extends Message {

}
