package com.nornemex.legacydatasrc.latencychain;

/**
 * The points of a latency chain at which an application records a latency.
 */
@Deprecated
public enum DSLatency
{
    Entry;

    /**
     * @return the name recorded in the event list field
     */
    @Deprecated
    public String getName()
    {
        return name();
    }
}
