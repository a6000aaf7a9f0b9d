package com.nornemex.legacydatasrc.proxy;

import com.nornemex.legacydatasrc.DSDiscardListener;

/**
 * Passes each call on to the DSDiscardListener it holds, if any. Installed on a LegacyDataSource, it
 * receives the listeners set later, so they can be replaced while the proxy stays in place.
 */
public class DSProxyDiscardListener implements DSDiscardListener {

	private volatile DSDiscardListener listener;

	public void setDSDiscardListener(DSDiscardListener listener) {
		this.listener = listener;
	}

	@Override
	public void receiveDiscard(int peerIndex, String[] subjects) {
		DSDiscardListener current = listener;
		if (current != null) {
			current.receiveDiscard(peerIndex, subjects);
		}
	}
}
