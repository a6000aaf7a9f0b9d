package com.nornemex.legacydatasrc.proxy;

import com.nornemex.datasrc.interfaces.DSData;
import com.nornemex.legacydatasrc.DSUpdateListener;

/**
 * Passes each call on to the DSUpdateListener it holds, if any. Installed on a LegacyDataSource, it
 * receives the listeners set later, so they can be replaced while the proxy stays in place.
 */
public class DSProxyUpdateListener implements DSUpdateListener {

	private volatile DSUpdateListener listener;

	public void setDSUpdateListener(DSUpdateListener listener) {
		this.listener = listener;
	}

	@Override
	public void receiveUpdate(int bitmap, DSData data) {
		DSUpdateListener current = listener;
		if (current != null) {
			current.receiveUpdate(bitmap, data);
		}
	}
}
