package com.nornemex.datasource;

/**
 * The connection state of a Peer.
 */
public enum PeerStatus
{
	/** The peer is connected. */
	UP,

	/** The peer is not connected. */
	DOWN;
}
