package com.nornemex.legacydatasrc;

public interface DSStatusListener {
	
	/**
	 * Receives a status for subject with its code, text, bitmap and sequence.
	 */
	public void receiveStatus(int statuscode, String subject, int bitmap, int sequence, String statusString);

}
