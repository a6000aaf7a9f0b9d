package com.nornemex.legacydatasrc.latencychain;

/**
 * The latency chain manager XML configuration: the element and attribute names are those that
 * {@link XMLLatencyChainManagerConfig} reads.
 */
@Deprecated
public interface XMLLatencyChainManagerTags
{
}
