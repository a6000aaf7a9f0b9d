package com.nornemex.legacydatasrc.proxy;

import com.nornemex.legacydatasrc.DSRequestListener;

/**
 * Passes each call on to the DSRequestListener it holds, if any. Installed on a LegacyDataSource, it
 * receives the listeners set later, so they can be replaced while the proxy stays in place.
 */
public class DSProxyRequestListener implements DSRequestListener {

	private volatile DSRequestListener listener;

	public void setDSRequestListener(DSRequestListener listener) {
		this.listener = listener;
	}

	@Override
	public void receiveRequest(int peerIndex, String[] subjects) {
		DSRequestListener current = listener;
		if (current != null) {
			current.receiveRequest(peerIndex, subjects);
		}
	}
}
