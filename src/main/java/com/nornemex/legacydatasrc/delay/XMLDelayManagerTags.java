package com.nornemex.legacydatasrc.delay;

/**
 * The delay manager XML configuration: the element and attribute names are those that
 * {@link XMLDelayManagerConfig} reads.
 */
@Deprecated
public interface XMLDelayManagerTags
{
}
