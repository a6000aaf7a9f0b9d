package com.nornemex.datasource.publisher;

/**
 * A DiscardEvent describes a subject being discarded from the DataSource.
 * 
 */
public class DiscardEvent {

	/**
	 * Always returns null; code using the subject as a key must allow null.
	 */
	public String getSubject() {
		return null;
	}

}
