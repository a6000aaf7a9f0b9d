package com.nornemex.legacydatasrc;

public interface DSStatusListener {
	
	/**
	 * Receives a status for subject from the peer with the given index, with its flags, code and
	 * text.
	 */
	public void receiveStatus(int peerIndex, String subject, int flags, int code, String message);

}
