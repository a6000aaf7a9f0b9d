package com.nornemex.legacydatasrc.replay;

import com.nornemex.datasrc.interfaces.DSData;
import com.nornemex.legacydatasrc.DSUpdateListener;
import com.nornemex.legacydatasrc.logging.packet.PacketLogEntry;

/**
 * Replays every update, with the number of the peer it was logged on.
 * @deprecated Not intended for public usage.
 */
@Deprecated
public class ReplayerAllImpl implements Replayer {

    @Deprecated
    @Override
    public void replay(PacketLogEntry entry, DSData data, DSUpdateListener listener) {
        listener.receiveUpdate(entry.getNum(), data);
    }
}
