package com.nornemex.datasrc.interfaces;

/**
 * A packet created for a data source and sent through it.
 */
public interface DSPacket extends DSSerializable {

    /**
     * Sends the packet to all peers through the configured send manager.
     */
    public void send();

    /**
     * Sends the packet to one peer.
     * 
     * @param peer the index of the peer
     */
    public void sendToPeer(int peer);

    /**
     * Sends the packet to all peers, bypassing the configured send manager.
     */
    public void sendDirect();
}
