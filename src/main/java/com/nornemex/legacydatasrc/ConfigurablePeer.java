package com.nornemex.legacydatasrc;

import java.net.InetSocketAddress;

/**
 * <br>
 * All setXXX() methods should throw an IllegalArgumentException if a property
 * has been set twice
 */
public interface ConfigurablePeer {

    public void setSsl(boolean ssl);

    public void setLocalId(int localId);

    /**
     * Not a setXXX method, so the set-twice rule above does not cover it; each call adds one more
     * destination.
     */
    public void addDestination(InetSocketAddress destination);

    public void addHeartbeat(Heartbeat heartbeat);
}
