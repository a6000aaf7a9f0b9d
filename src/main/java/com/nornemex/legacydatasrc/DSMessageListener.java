package com.nornemex.legacydatasrc;

public interface DSMessageListener {
	
	/**
	 * Receives a peer message: type 256 when the peer comes up, 512 when it goes down, with the
	 * peer's id as val and its name as message.
	 */
	public void receiveMessage(int peerIndex, int type, int val, String message);

}
