package com.nornemex.legacydatasrc.proxy;

import com.nornemex.legacydatasrc.DSMessageListener;

/**
 * Passes each call on to the DSMessageListener it holds, if any. Installed on a LegacyDataSource, it
 * receives the listeners set later, so they can be replaced while the proxy stays in place.
 */
public class DSProxyMessageListener implements DSMessageListener {

	private volatile DSMessageListener listener;

	public void setDSMessageListener(DSMessageListener listener) {
		this.listener = listener;
	}

	@Override
	public void receiveMessage(int peerIndex, int type, int val, String message) {
		DSMessageListener current = listener;
		if (current != null) {
			current.receiveMessage(peerIndex, type, val, message);
		}
	}
}
