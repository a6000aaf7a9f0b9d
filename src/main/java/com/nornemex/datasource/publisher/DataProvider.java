package com.nornemex.datasource.publisher;

/**
 * This interface receives requests for and discards of subjects from the DataSource.
 * 
 */
public interface DataProvider {

	public void onRequest(RequestEvent event);

	public void onDiscard(DiscardEvent event);

}
