package com.nornemex.legacydatasrc.proxy;

import com.nornemex.legacydatasrc.DSStatusListener;

/**
 * Passes each call on to the DSStatusListener it holds, if any. Installed on a LegacyDataSource, it
 * receives the listeners set later, so they can be replaced while the proxy stays in place.
 */
public class DSProxyStatusListener implements DSStatusListener {

	private volatile DSStatusListener listener;

	public void setDSStatusListener(DSStatusListener listener) {
		this.listener = listener;
	}

	@Override
	public void receiveStatus(int statuscode, String subject, int bitmap, int sequence, String statusString) {
		DSStatusListener current = listener;
		if (current != null) {
			current.receiveStatus(statuscode, subject, bitmap, sequence, statusString);
		}
	}
}
