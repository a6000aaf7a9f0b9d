package com.nornemex.datasource.messaging.record;

/**
 * A RecordType1Message is a Message type that you can publish to the DataSource.
 * 
 */
public class RecordType1Message {

	/**
	 * Does nothing: the key and value are discarded, so no field is kept.
	 */
	public void setField(final String key, final String value) {
	}

}
