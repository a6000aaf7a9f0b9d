package com.nornemex.legacydatasrc.latencychain;

import com.nornemex.datasrc.fields.FieldManager;
import com.nornemex.datasrc.interfaces.DSData;

/**
 * Records the points an update passes on its way through applications, with the time each point
 * was reached.
 */
@Deprecated
public interface LatencyChain
{
    /**
     * Sets the initial latency timestamp on the data.
     */
    @Deprecated
    void initLatency(DSData data, FieldManager fieldManager, long timestamp);

    /**
     * Adds a point to the latency chain of the data, with its delta in ms from the initial
     * timestamp, or -1 to measure it now.
     */
    @Deprecated
    void addLatency(DSData data, FieldManager fieldManager, String applicationName, DSLatency event,
            long timestampDelta);

    /**
     * Adds a point to the latency chain of the data, using the time elapsed since the initial
     * timestamp.
     */
    @Deprecated
    void addLatency(DSData data, FieldManager fieldManager, String applicationName, DSLatency event);
}
