package com.nornemex.legacydatasrc.replay;

import com.nornemex.datasrc.interfaces.DSData;
import com.nornemex.legacydatasrc.DSUpdateListener;
import com.nornemex.legacydatasrc.logging.packet.PacketLogEntry;

/**
 * Decides whether an update read from a packet log is passed to the listener.
 * @deprecated Not intended for public usage.
 */
@Deprecated
public interface Replayer {

    /**
     * Passes the update of a packet log record to the listener if it is selected.
     *
     * @param entry the packet log record
     * @param data the update the record holds
     * @param listener the listener to pass it to
     * @deprecated Not intended for public usage.
     */
    @Deprecated
    void replay(PacketLogEntry entry, DSData data, DSUpdateListener listener);
}
