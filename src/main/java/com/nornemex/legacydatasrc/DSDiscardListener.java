package com.nornemex.legacydatasrc;

public interface DSDiscardListener {
	
	/**
	 * Receives the subjects that the peer with the given index discards.
	 */
	public void receiveDiscard(int peerIndex, String[] subjects);

}
