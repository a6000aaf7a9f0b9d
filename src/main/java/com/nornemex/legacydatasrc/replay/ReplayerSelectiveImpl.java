package com.nornemex.legacydatasrc.replay;

import com.nornemex.datasrc.interfaces.DSData;
import com.nornemex.legacydatasrc.DSUpdateListener;
import com.nornemex.legacydatasrc.logging.packet.PacketLogEntry;

/**
 * Replays the updates of a subject whose field of the given number has the given value. A null
 * or empty symbol selects every subject, a null value every field value.
 * @deprecated Not intended for public usage.
 */
@Deprecated
public class ReplayerSelectiveImpl extends ReplayerByFieldValueImpl {
    private final String symbol;

    @Deprecated
    public ReplayerSelectiveImpl(String symbol, int fieldNumIn, String fieldValueIn) {
        super(fieldNumIn, fieldValueIn);
        this.symbol = symbol;
    }

    @Deprecated
    @Override
    public void replay(PacketLogEntry entry, DSData data, DSUpdateListener listener) {
        if ((symbol == null || symbol.isEmpty() || symbol.equals(data.getSubject())) && fieldMatches(data)) {
            listener.receiveUpdate(entry.getNum(), data);
        }
    }
}
