package com.nornemex.legacydatasrc.delay;

/**
 * Names of the elements and attributes of the delay manager XML configuration.
 */
@Deprecated
public interface XMLDelayManagerTags
{
    String DELAY_MANAGER = "delayManager";
    String DELAY_CHANNEL = "delayChannel";
    String DELAY_TIME = "delayTime";
    String PREFIX = "prefix";
    String BATCH_TIME = "batchTime";
    String BATCH_SIZE = "batchSize";
}
