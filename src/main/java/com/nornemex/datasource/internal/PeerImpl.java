/*
 * Exposes one legacy peer as a Peer identified by its position in the legacy peer list. Name and
 * queue size are read live from the legacy peer, status commands go out through StatusOperations
 * by index, and the local status is only what the data source callbacks last set.
 */
package com.nornemex.datasource.internal;

import com.nornemex.datasource.Peer;
import com.nornemex.datasource.PeerStatus;
import com.nornemex.legacydatasrc.StatusOperations;

/**
 * Implementation of the Peer interface.
 * 
 */
class PeerImpl implements Peer
{
    private final StatusOperations statusOps;
    private final int index;
    private final com.nornemex.legacydatasrc.Peer peer;
    /**
     * Volatile because the callback thread writes it while other threads read it; it stays DOWN
     * until the first peer status message.
     */
    private volatile PeerStatus peerStatus = PeerStatus.DOWN;

    PeerImpl( final StatusOperations statusOps, final int index, final com.nornemex.legacydatasrc.Peer peer )
    {
        this.statusOps = statusOps;
        this.index = index;
        this.peer = peer;
    }

    @Override
    public int getIndex()
    {
        return index;
    }

    @Override
    public String getName()
    {
        return this.peer.getRemote().getName();
    }
    
    @Override
    public PeerStatus getPeerStatus()
    {
        return this.peerStatus;
    }
    
    @Override
    public int getMessageQueueSize()
    {
        return this.peer.getMsgQueueSize();
    }

    @Override
    public void setStatusDown()
    {
        // Sends a down status to this peer only; it does not change the locally held peerStatus.
        statusOps.setStatusDownToPeer( this.index );
    }

    @Override
    public void setStatusUp()
    {
        statusOps.setStatusUpToPeer( this.index );
    }

    @Override
    public String toString()
    {
        // For example, index 2 with remote name "srv" gives "Peer{2,srv}"; the name is looked up
        // on each call.
        return "Peer{" + index + "," + getName() +"}";
    }
    
    public void setPeerStatus( PeerStatus status )
    {
    		this.peerStatus = status;
    }
}
