package com.nornemex.legacydatasrc;

public interface DSNoDataListener {
	
	/**
	 * Receives a no-data notice for subject from the peer with the given index, with its flags.
	 */
	public void receiveNoData(int peerIndex, String subject, int flags);
}
