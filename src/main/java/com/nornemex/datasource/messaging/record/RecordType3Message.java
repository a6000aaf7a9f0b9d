package com.nornemex.datasource.messaging.record;

/**
 * A record message of type 3.
 */
public interface RecordType3Message extends RecordMessage {

}
