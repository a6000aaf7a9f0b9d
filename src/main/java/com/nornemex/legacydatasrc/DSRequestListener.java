package com.nornemex.legacydatasrc;

public interface DSRequestListener {
	
	/**
	 * Receives the subjects that the peer with the given index requests.
	 */
	public void receiveRequest(int peerIndex, String[] subjects);

}
