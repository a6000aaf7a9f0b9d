/*
 * Implements PacketLog as a sink with no file and no timers: every write, flush and close returns
 * at once without error.
 */
package com.nornemex.legacydatasrc.logging.packet;

import java.util.Collections;
import java.util.List;
import java.util.Timer;

/**
 * The packet log that is turned off: everything written to it is dropped.
 */
public class NullPacketLogImpl implements PacketLog
{
    @Override public void write(PacketLogEntry entry)
    {
    }

    @Override public void write(byte[] buffer)
    {
    }

    @Override public void write(byte[] buffer, int offset, int length)
    {
    }

    @Override public void flush()
    {
    }

    @Override public void close()
    {
    }

    @Override public String getPacketLogFileName()
    {
        // No file backs this log, so callers get null instead of a name.
        return null;
    }

    @Override public List<Timer> getAllTimers()
    {
        // No timer is started here, so there is none to list or cancel.
        return Collections.emptyList();
    }
}
