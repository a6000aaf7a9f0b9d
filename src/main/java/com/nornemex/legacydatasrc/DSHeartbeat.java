package com.nornemex.legacydatasrc;

import com.nornemex.datasrc.interfaces.DSSerializable;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Heartbeat packet of message type DS_HEARTBEAT. The body is the period in seconds (0 asks the
 * peer to close, -1 leaves its heartbeat unchanged) and a flags short, always 0 when sent.
 */
@Deprecated
class DSHeartbeat implements DSSerializable {
    private int period;
    private int flags;

    DSHeartbeat(short period) {
        this.period = period;
    }

    /**
     * Reads a received body; a body that ends early keeps what was read.
     */
    DSHeartbeat(byte[] body) {
        DataInputStream in = PacketCodec.input(body);
        try {
            period = in.readShort();
            flags = in.readUnsignedShort();
        } catch (IOException e) {
            PacketCodec.logParseFailure(null, "heartbeat", e);
        }
    }

    int getPeriod() {
        return period;
    }

    int getFlags() {
        return flags;
    }

    @Override
    public byte[] toBytes() {
        return PacketCodec.toBytes(MessageType.DS_HEARTBEAT, out -> {
            out.writeShort(period);
            out.writeShort(flags);
        });
    }
}
