package com.nornemex.datasource.messaging.record;

/**
 * A record message of type 2, created with an index field and its value.
 */
public interface RecordType2Message extends RecordMessage {

}
