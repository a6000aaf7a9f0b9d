package com.nornemex.legacydatasrc.delay;

import com.nornemex.datasrc.interfaces.DSData;
import com.nornemex.datasrc.interfaces.DSNoData;
import com.nornemex.datasrc.interfaces.DSPacket;
import com.nornemex.legacydatasrc.DSSendManager;
import com.nornemex.legacydatasrc.LegacyDataSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;

/**
 * Send manager that holds back the updates of the subjects its channels name. A packet whose
 * subject starts with the prefix of a channel is held and sent by that channel (the first that
 * matches); every other packet is sent at once.
 */
@Deprecated
public class DelayManager implements DSSendManager
{
    private final LegacyDataSource dataSource;
    private final List<DelayChannel> channels = new CopyOnWriteArrayList<DelayChannel>();
    private Timer timer;

    /**
     * Creates a delay manager with no channels, for the given datasource.
     */
    @Deprecated
    public DelayManager(LegacyDataSource dataSource)
    {
        this.dataSource = dataSource;
    }

    /**
     * Adds a channel. Its packets are held once {@link #init()} has been called.
     */
    @Deprecated
    public synchronized void addDelayChannel(DelayChannel channel)
    {
        channels.add(channel);
        if (timer != null)
        {
            start(channel);
        }
    }

    /**
     * Starts the timer that releases the held packets. Further calls do nothing.
     */
    @Deprecated
    public synchronized void init()
    {
        if (timer == null)
        {
            timer = new Timer("DelayManager timer", true);
            for (DelayChannel channel : channels)
            {
                start(channel);
            }
        }
    }

    private void start(final DelayChannel channel)
    {
        dataSource.getLogger().log(Level.FINE, "Delay manager starting {0}", channel);
        if (channel.getBatchTime() > 0)
        {
            timer.scheduleAtFixedRate(new TimerTask()
            {
                @Override
                public void run()
                {
                    channel.release(true);
                }
            }, channel.getBatchTime(), channel.getBatchTime());
        }
    }

    @Override
    public void send(DSPacket packet)
    {
        String subject = null;
        if (packet instanceof DSData)
        {
            subject = ((DSData) packet).getSubject();
        }
        else if (packet instanceof DSNoData)
        {
            subject = ((DSNoData) packet).getSubject();
        }
        for (final DelayChannel channel : channels)
        {
            if (channel.matches(subject))
            {
                channel.hold(packet);
                timer.schedule(new TimerTask()
                {
                    @Override
                    public void run()
                    {
                        channel.release(false);
                    }
                }, Math.max(0, channel.getDelayTime()));
                return;
            }
        }
        packet.sendDirect();
    }

    @Override
    public synchronized List<Timer> getAllTimers()
    {
        return timer == null ? new ArrayList<Timer>() : Collections.singletonList(timer);
    }
}
