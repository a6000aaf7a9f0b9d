/*
 * Schedules two kinds of timer task for one peer. One is a repeating heartbeat send; the other is
 * a one-shot panic that calls the peer's heartbeatPanic unless it is cancelled or restarted first.
 * Both run on a single daemon timer owned here. Each scheduling method cancels the pending task of
 * its kind before making a new one, so at most one of each is pending, and the methods are
 * synchronized so these steps do not interleave. A heartbeat time of -1 turns both off.
 */
package com.nornemex.legacydatasrc;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

@Deprecated
public class HeartbeatImpl implements Heartbeat {

    /**
     * A daemon thread, so it does not keep the JVM alive. cancelTimeouts cancels the tasks but
     * leaves this timer running.
     */
    private Timer timer = new Timer("HeartbeatImpl timer", true);
    private Peer peer;
    private HeartbeatSendEvent heartbeatSendEvent;
    private HeartbeatPanicEvent heartbeatPanicEvent;
    /**
     * In milliseconds, where -1 means no heartbeats and no panic timeout. Other values must be
     * above zero, since Timer rejects a zero period. A change takes effect from the next
     * scheduling call.
     */
    private long heartbeatTime = -1;
    private final Logger logger;
    /**
     * Added to heartbeatTime to give the panic delay: 10000 ms with the default 5000 gives 15000
     * ms.
     */
    private long heartbeatSlackTime = 5000;


    @Deprecated
    public HeartbeatImpl(Peer peer, Logger logger) {
        this.logger = logger;
        this.peer = peer;
    }

    @Override
    @Deprecated
    public void setHeartbeatTime(long heartbeatTime) {
        this.heartbeatTime = heartbeatTime;
    }

    @Override
    @Deprecated
    public void setHeartbeatSlackTime(long heartbeatSlackTime) {
        this.heartbeatSlackTime = heartbeatSlackTime;
    }

    @Override
    @Deprecated
    public long getHeartbeatTime() {
        return heartbeatTime;
    }

    @Override
    @Deprecated
    public long getHeartbeatSlackTime() {
        return heartbeatSlackTime;
    }

    @Override
    @Deprecated
    public synchronized void cancelTimeouts() {
        if (heartbeatSendEvent != null) {
            heartbeatSendEvent.cancel();
            heartbeatSendEvent = null;
        }

        if (heartbeatPanicEvent != null) {
            heartbeatPanicEvent.cancel();
            heartbeatPanicEvent = null;
        }
        logger.log(Level.INFO, "Cancelled heartbeat timeouts");
    }

    @Override
    @Deprecated
    public synchronized void startPanicTimeout() {
        logger.fine("Starting heartbeat timeout");
        
        // Restarts the panic rather than adding one, so each call pushes it back by the full
        // delay.
        if (heartbeatPanicEvent != null) {
            heartbeatPanicEvent.cancel();
            heartbeatPanicEvent = null;
        }

        if (heartbeatTime != -1) {
            heartbeatPanicEvent = new HeartbeatPanicEvent(peer);
            timer.schedule(heartbeatPanicEvent, heartbeatTime + heartbeatSlackTime);
        }
    }

    @Override
    @Deprecated
    public synchronized void delaySendingHeartbeat() {
        // The first heartbeat comes after one full period instead of at once.
        scheduleHeartbeats(heartbeatTime);
    }

    @Override
    @Deprecated
    public synchronized void startHeartbeatTimeout() {
        scheduleHeartbeats(0);
    }

    @Deprecated
    private synchronized void scheduleHeartbeats(long delayBeforeStartingHeartbeats) {
        // send out a heartbeat every heartbeatTime ms
        if (heartbeatSendEvent != null) {
            heartbeatSendEvent.cancel();
            heartbeatSendEvent = null;
        }
        if (heartbeatTime != -1) {
            // The time is sent in whole seconds, cast to short: 10000 ms becomes 10, and 999 ms
            // becomes 0.
            heartbeatSendEvent = new HeartbeatSendEvent(peer, (short) (getHeartbeatTime() / 1000));
            logger.finer("Sending heartbeat event " + heartbeatSendEvent.toString());
            // With a period, Timer.schedule runs at fixed delay, timing each run from the actual
            // start of the one before.
            timer.schedule(heartbeatSendEvent, delayBeforeStartingHeartbeats, heartbeatTime);
        }
    }

    @Deprecated
    public class HeartbeatSendEvent extends TimerTask {
        private Peer peer;
        private short time;

        public HeartbeatSendEvent(Peer peer, short time) {
            this.peer = peer;
            this.time = time;
        }

        @Override
        public void run() {
            try {
                runTask();
            } catch (Throwable e) {
                // catch all so the timer thread doesn't die
                e.printStackTrace();
            }
        }

        public void runTask() {
            // No heartbeat is sent while the peer is down, but the task stays scheduled on its
            // period.
            if (peer.isUp()) {

                DSHeartbeat heartbeat = new DSHeartbeat(time);
                peer.send(heartbeat);
            }
        }

        @Override
        public String toString() {
            return "HeartbeatSendEvent{" +
                    "peer=" + peer +
                    ", time=" + time +
                    '}';
        }
    }

    @Deprecated
    public class HeartbeatPanicEvent extends TimerTask {
        private Peer peer;

        public HeartbeatPanicEvent(Peer peer) {
            this.peer = peer;
        }

        @Override
        public void run() {
            try {
                runTask();
            } catch (Throwable e) {
                // catch all so the timer thread doesn't die
                e.printStackTrace();
            }
        }

        public void runTask() {
            peer.heartbeatPanic();
        }
    }

    @Override
    @Deprecated
    public List<Timer> getAllTimers() {
        // Returns a new one-element list on each call, holding the only timer this class owns.
        return new ArrayList<Timer>() {
            {
                add(timer);
            }
        };
    }
}
