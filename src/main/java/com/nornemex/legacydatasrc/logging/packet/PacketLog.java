package com.nornemex.legacydatasrc.logging.packet;

import com.nornemex.legacydatasrc.TimerEnumerator;

import java.io.IOException;

/**
 * A binary log of the packets a peer sends and receives. Each record is a {@link PacketLogEntry}
 * followed by the packet body. Writers lock the log object itself while they write one record.
 */
public interface PacketLog extends TimerEnumerator
{
    void write(PacketLogEntry entry) throws IOException;

    void write(byte[] buffer) throws IOException;

    void write(byte[] buffer, int offset, int length) throws IOException;

    void flush() throws IOException;

    /**
     * Flushes and closes the log; failures are reported, not thrown.
     */
    void close();

    String getPacketLogFileName();
}
