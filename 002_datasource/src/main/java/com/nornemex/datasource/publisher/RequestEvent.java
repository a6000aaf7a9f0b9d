package com.nornemex.datasource.publisher;

/**
 * A RequestEvent describes a subject being requested from the DataSource. 
 * 
 */
public class RequestEvent {


	/**
	 * Always returns null, so comparing or looking up by subject must handle null.
	 */
	public String getSubject() {
		return null;
	}
	

	
}
