package com.nornemex.datasource.messaging.record;

/**
 * A RecordType1Message is a Message type that you can publish to the DataSource.
 * 
 */
public interface RecordType1Message extends RecordMessage {

}
