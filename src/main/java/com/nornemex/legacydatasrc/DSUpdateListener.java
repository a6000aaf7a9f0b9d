package com.nornemex.legacydatasrc;

import com.nornemex.datasrc.interfaces.DSData;

public interface DSUpdateListener {
	
	/**
	 * Receives an update as DSData from the peer with the given index.
	 */
	public void receiveUpdate(int peerIndex, DSData data);

}
