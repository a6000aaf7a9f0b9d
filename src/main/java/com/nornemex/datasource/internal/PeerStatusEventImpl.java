package com.nornemex.datasource.internal;

import com.nornemex.datasource.Peer;
import com.nornemex.datasource.PeerStatus;
import com.nornemex.datasource.PeerStatusEvent;

/**
 * A peer going UP or DOWN, built from a legacy peer message.
 */
class PeerStatusEventImpl implements PeerStatusEvent
{
    /**
     * Legacy peer message type codes: 256 when a peer connects, 512 when it disconnects.
     */
    private static final int PEER_UP = 256;
    private static final int PEER_DOWN = 512;

    private final Peer peer;
    private final PeerStatus peerStatus;

    PeerStatusEventImpl( final Peer peer, final PeerStatus peerStatus )
    {
        this.peer = peer;
        this.peerStatus = peerStatus;
    }

    /**
     * @return UP for 256, DOWN for 512, otherwise null.
     */
    static PeerStatus statusForMessageTypeCode( final int messageType )
    {
        switch( messageType )
        {
            case PEER_UP:
                return PeerStatus.UP;
            case PEER_DOWN:
                return PeerStatus.DOWN;
            default:
                return null;
        }
    }

    @Override
    public Peer getPeer()
    {
        return peer;
    }

    @Override
    public PeerStatus getPeerStatus()
    {
        return peerStatus;
    }

    @Override
    public String toString()
    {
        return "PeerStatusEvent{" + peer + "," + peerStatus + "}";
    }
}
