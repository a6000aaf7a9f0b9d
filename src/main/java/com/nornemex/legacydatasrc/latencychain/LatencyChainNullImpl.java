/*
 * Implements each of the three LatencyChain methods with an empty body, so callers may record
 * latencies on any data while nothing is added to it.
 */
package com.nornemex.legacydatasrc.latencychain;

import com.nornemex.datasrc.fields.FieldManager;
import com.nornemex.datasrc.interfaces.DSData;

/**
 * Latency chain that records nothing: the default until a chain is configured.
 */
@Deprecated
public class LatencyChainNullImpl implements LatencyChain
{
    /**
     * The timestamp is dropped and the data stays unchanged.
     */
    @Deprecated
    @Override
    public void initLatency(DSData data, FieldManager fieldManager, long timestamp)
    {
    }

    /**
     * Even a delta of -1 triggers no measurement here.
     */
    @Deprecated
    @Override
    public void addLatency(DSData data, FieldManager fieldManager, String applicationName, DSLatency event,
            long timestampDelta)
    {
    }

    /**
     * No elapsed time is computed, so no clock is read.
     */
    @Deprecated
    @Override
    public void addLatency(DSData data, FieldManager fieldManager, String applicationName, DSLatency event)
    {
    }
}
