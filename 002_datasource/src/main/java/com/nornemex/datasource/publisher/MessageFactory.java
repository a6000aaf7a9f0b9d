package com.nornemex.datasource.publisher;

import com.nornemex.datasource.messaging.record.RecordType1Message;

/**
 * MessageFactory for creating Messages to publish to the DataSource
 * 
 */
public class MessageFactory {

	/**
	 * Ignores subjectName and always returns null, so calling setField on the result throws
	 * NullPointerException.
	 */
	public RecordType1Message createRecordType1Message(String subjectName) {
		return null;
	}

}
