package com.nornemex.datasource.publisher;

/**
 * This interface receives requests for and discards of subjects from the DataSource.
 * 
 */
public interface DataProvider {

	/**
	 * Both callbacks receive events whose getSubject() returns null, so check before use.
	 */
	public void onRequest(RequestEvent event);

	public void onDiscard(DiscardEvent event);

}
