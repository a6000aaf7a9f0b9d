package com.nornemex.legacydatasrc.replay;

import com.nornemex.datasrc.interfaces.DSData;
import com.nornemex.datasrc.interfaces.DSField;
import com.nornemex.legacydatasrc.DSUpdateListener;
import com.nornemex.legacydatasrc.logging.packet.PacketLogEntry;

/**
 * Replays the updates whose field of the given number has the given value.
 * @deprecated Not intended for public usage.
 */
@Deprecated
public class ReplayerByFieldValueImpl implements Replayer {
    protected final int fieldNum;
    protected final String fieldValue;

    @Deprecated
    public ReplayerByFieldValueImpl(int fieldNum, String fieldValue) {
        this.fieldNum = fieldNum;
        this.fieldValue = fieldValue;
    }

    @Deprecated
    @Override
    public void replay(PacketLogEntry entry, DSData data, DSUpdateListener listener) {
        if (fieldMatches(data)) {
            listener.receiveUpdate(entry.getNum(), data);
        }
    }

    /**
     * @return true if no value is given, or the first field of the number has that value.
     */
    protected boolean fieldMatches(DSData data) {
        if (fieldValue == null) {
            return true;
        }
        DSField field = data.getFieldByFieldNumber(fieldNum);
        return field != null && fieldValue.equals(field.getValue());
    }
}
