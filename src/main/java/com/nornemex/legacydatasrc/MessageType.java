package com.nornemex.legacydatasrc;

/**
 * Codes match the type values JLogCat switches on. JLogCat keeps its own copies, and DS_MAP has no
 * case there, so it prints as unknown.
 */
@Deprecated
public interface MessageType {

	// Server message - data update
	public final static int DS_DATAUPDATE = 1;
	// Server message - no data available
	public final static int DS_NODATA = 2;
	// Client message - subject request
	public final static int DS_SUBJREQ = 3;
	// Client message - subject discard
	public final static int DS_SUBJDSC = 4;
	// Peer message - peer info
	public final static int DS_PEERINFO = 5;
	// Server message - subject status change
	public final static int DS_STATUS = 6;
	// Peer message - watchdog
	public final static int DS_HEARTBEAT = 7;
	// Server message - data update
	public final static int DS_DATAUPDATE2 = 8;
	public final static int DS_MAP = 9;
}
