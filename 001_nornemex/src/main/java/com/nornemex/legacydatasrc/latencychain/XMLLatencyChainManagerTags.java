package com.nornemex.legacydatasrc.latencychain;

/**
 * Names of the element and attributes of the latency chain manager XML configuration.
 */
@Deprecated
public interface XMLLatencyChainManagerTags
{
    String LATENCY_CHAIN_MANAGER = "latencyChainManager";
    String INITIAL_TIME_STAMP_FIELD = "InitialTimeStampField";
    String TIME_STAMP_LIST_FIELD = "TimeStampListField";
    String EVENT_LIST_FIELD = "EventListField";
    String BASE64 = "Base64";
}
