package com.nornemex.legacydatasrc;

import java.util.Collections;
import java.util.List;
import java.util.Timer;

/**
 * The heartbeat of a peer configured without one: nothing is sent or checked. Both times are -1,
 * so that a heartbeat period received from the remote side is taken over.
 */
public class HeartbeatNullImpl implements Heartbeat {

    @Override
    public void setHeartbeatTime(long heartbeatTime) {
    }

    @Override
    public void setHeartbeatSlackTime(long heartbeatSlackTime) {
    }

    @Override
    public long getHeartbeatTime() {
        return -1;
    }

    @Override
    public long getHeartbeatSlackTime() {
        return -1;
    }

    @Override
    public void cancelTimeouts() {
    }

    @Override
    public void startPanicTimeout() {
    }

    @Override
    public void delaySendingHeartbeat() {
    }

    @Override
    public void startHeartbeatTimeout() {
    }

    @Override
    public List<Timer> getAllTimers() {
        return Collections.emptyList();
    }
}
