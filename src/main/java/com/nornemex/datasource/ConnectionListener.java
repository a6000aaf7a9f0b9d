package com.nornemex.datasource;

/**
 * Receives an event each time a peer connection goes up or down. Registered through
 * DataSource.addConnectionListener.
 */
public interface ConnectionListener
{
	/**
	 * Called when the status of a peer changes.
	 * @param peerStatusEvent the peer and its new status.
	 */
	public void onPeerStatus(PeerStatusEvent peerStatusEvent);
}
