package com.nornemex.legacydatasrc.delay;

import com.nornemex.datasrc.interfaces.DSPacket;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * Holds back the packets whose subject starts with its prefix. Each packet is held for
 * delayTime ms; the packets whose time is up are then sent in batches, every batchTime ms or as
 * soon as batchSize of them have gathered. With a batchTime of 0 each is sent as soon as its time
 * is up. Times are in milliseconds.
 */
@Deprecated
public class DelayChannel
{
    private long delayTime;
    private String prefix = "";
    private long batchTime;
    private int batchSize;

    /** Packets still held, in the order they came, with the time each is due. */
    private final Deque<Object[]> held = new ArrayDeque<Object[]>();
    /** Packets whose time is up, waiting for their batch. */
    private final List<DSPacket> ready = new ArrayList<DSPacket>();

    @Deprecated
    public long getDelayTime()
    {
        return delayTime;
    }

    @Deprecated
    public void setDelayTime(long delayTime)
    {
        this.delayTime = delayTime;
    }

    @Deprecated
    public void setPrefix(String prefix)
    {
        this.prefix = prefix;
    }

    @Deprecated
    public long getBatchTime()
    {
        return batchTime;
    }

    @Deprecated
    public void setBatchTime(long batchTime)
    {
        this.batchTime = batchTime;
    }

    @Deprecated
    public void setBatchSize(int batchSize)
    {
        this.batchSize = batchSize;
    }

    boolean matches(String subject)
    {
        return subject != null && subject.startsWith(prefix);
    }

    synchronized void hold(DSPacket packet)
    {
        held.add(new Object[] { System.currentTimeMillis() + delayTime, packet });
    }

    /**
     * Moves the packets whose time is up to the batch, and sends the batch when it is due.
     * 
     * @param batchDue true when batchTime has passed since the last batch
     */
    synchronized void release(boolean batchDue)
    {
        long now = System.currentTimeMillis();
        while (!held.isEmpty() && (Long) held.peek()[0] <= now)
        {
            ready.add((DSPacket) held.poll()[1]);
        }
        if (batchDue || batchTime <= 0 || (batchSize > 0 && ready.size() >= batchSize))
        {
            for (DSPacket packet : ready)
            {
                packet.sendDirect();
            }
            ready.clear();
        }
    }

    @Override
    public String toString()
    {
        return "DelayChannel{prefix='" + prefix + "', delayTime=" + delayTime + ", batchTime=" + batchTime
                + ", batchSize=" + batchSize + "}";
    }
}
