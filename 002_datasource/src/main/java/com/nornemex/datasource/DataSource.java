package com.nornemex.datasource;

import com.nornemex.datasource.namespace.Namespace;
import com.nornemex.datasource.publisher.ActivePublisher;
import com.nornemex.datasource.publisher.DataProvider;

/**
 * This class represents the DataSource in DataSource for Java.
 * 
 */
public class DataSource {

	/**
	 * Always returns null, and start() and addConnectionListener() do nothing, so no publisher is
	 * ever created or started.
	 */
	public ActivePublisher createActivePublisher(final Namespace namespace, final DataProvider dataProvider) {
		return null;
	}

	public void start() {
	}

	public void addConnectionListener(final ConnectionListener connectionListener) {
	}

}
