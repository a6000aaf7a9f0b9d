package com.nornemex.legacydatasrc;

public interface DSNoDataListener {
	
	/**
	 * Receives a no-data notice for subject, with its type and sequence.
	 */
	public void receiveNoData(int type, String subject, int sequence);
}
