package com.nornemex.legacydatasrc;

import com.nornemex.datasrc.interfaces.DSData;

public interface DSUpdateListener {
	
	/**
	 * Receives an update as DSData together with its bitmap.
	 */
	public void receiveUpdate(int bitmap, DSData data);

}
