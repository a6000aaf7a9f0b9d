package com.nornemex.legacydatasrc;

/**
 * Sends heartbeats to a peer and closes it when none arrive in time. Times are in milliseconds.
 */
public interface Heartbeat extends TimerEnumerator {

    void setHeartbeatTime(long heartbeatTime);

    void setHeartbeatSlackTime(long heartbeatSlackTime);

    long getHeartbeatTime();

    long getHeartbeatSlackTime();

    void cancelTimeouts();

    void startPanicTimeout();

    void delaySendingHeartbeat();

    void startHeartbeatTimeout();
}
