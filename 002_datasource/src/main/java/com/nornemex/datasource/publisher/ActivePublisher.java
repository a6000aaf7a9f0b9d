package com.nornemex.datasource.publisher;

import com.nornemex.datasource.messaging.record.RecordType1Message;

/**
 * An ActivePublisher is responsible for publishing messages based on input from the DataProvider.
 * 
 */

public class ActivePublisher {

	/**
	 * Always returns null, so chaining createRecordType1Message on it throws NullPointerException;
	 * both publish methods ignore their message.
	 */
	public MessageFactory getMessageFactory() {
		return null;
	}

	public void publishInitialMessage(final RecordType1Message message) {
	}
	
	public void publishToSubscribedPeers(final RecordType1Message message) {
	}
}
