package com.nornemex.legacydatasrc;

/**
 * Tells peers that this datasource goes down or comes up. The status travels as a peer-info
 * packet of type 256 (PeerInfo.T_MSG) with flags 512 (down) or 256 (up), which the remote side
 * hands to its DSMessageListener.
 */
public class StatusOperations
{
    private static final int STATUS_UP = 256;
    private static final int STATUS_DOWN = 512;

    private final LegacyDataSource dataSource;

    public StatusOperations(LegacyDataSource dataSource)
    {
        this.dataSource = dataSource;
    }

    /** Sends DOWN to every connected peer, then stops accepting connections */
    public void setStatusDown()
    {
        for(int peerIndex = 0; peerIndex != dataSource.numberOfPeers(); ++peerIndex)
        {
            setStatusDownToPeer(peerIndex);
        }
        dataSource.setStatusDown();
    }

    /** Accepts connections again, then sends UP to every connected peer */
    public void setStatusUp()
    {
        dataSource.setStatusUp();
        for(int peerIndex = 0; peerIndex != dataSource.numberOfPeers(); ++peerIndex)
        {
            setStatusUpToPeer(peerIndex);
        }
    }

    /** Sends DOWN to the peer with the given index, if it is up */
    public void setStatusDownToPeer(int peerIndex)
    {
        sendStatus(peerIndex, STATUS_DOWN);
    }

    /** Sends UP to the peer with the given index, if it is up */
    public void setStatusUpToPeer(int peerIndex)
    {
        sendStatus(peerIndex, STATUS_UP);
    }

    private void sendStatus(int peerIndex, int status)
    {
        Peer peer = dataSource.getPeers().get(peerIndex);
        if(peer.isUp())
        {
            PeerInfo local = peer.getLocal();
            DSInfo info = new DSInfo(local.getName(), PeerInfo.T_MSG, status, local.getId(), local.getName());
            info.setVal(local.getId());
            peer.send(info);
        }
    }
}
