package com.nornemex.legacydatasrc.proxy;

import com.nornemex.legacydatasrc.DSNoDataListener;

/**
 * Passes each call on to the DSNoDataListener it holds, if any. Installed on a LegacyDataSource, it
 * receives the listeners set later, so they can be replaced while the proxy stays in place.
 */
public class DSProxyNoDataListener implements DSNoDataListener {

	private volatile DSNoDataListener listener;

	public void setDSNoDataListener(DSNoDataListener listener) {
		this.listener = listener;
	}

	@Override
	public void receiveNoData(int type, String subject, int sequence) {
		DSNoDataListener current = listener;
		if (current != null) {
			current.receiveNoData(type, subject, sequence);
		}
	}
}
