package com.nornemex.datasource;

/**
 * A PeerStatusEvent describes a Peer Connection going up or down.
 * 
 */
public interface PeerStatusEvent {

	public Peer getPeer();

	public PeerStatus getPeerStatus();

}
