package com.nornemex.legacydatasrc.replay;

import com.nornemex.datasrc.interfaces.DSData;
import com.nornemex.legacydatasrc.DSUpdateListener;
import com.nornemex.legacydatasrc.logging.packet.PacketLogEntry;

import java.util.Date;

/**
 * Replays the updates logged at or after a date.
 * @deprecated Not intended for public usage.
 */
@Deprecated
public class ReplayerByDateImpl implements Replayer {
    private final long time;

    @Deprecated
    public ReplayerByDateImpl(Date date) {
        time = date.getTime();
    }

    @Deprecated
    @Override
    public void replay(PacketLogEntry entry, DSData data, DSUpdateListener listener) {
        if (entry.getTime() >= time) {
            listener.receiveUpdate(entry.getNum(), data);
        }
    }
}
