package com.nornemex.datasource.internal.mapping;

/**
 * A mapping listener which does nothing when receiving a mapping.
 */
public class NullMappingListener implements DSMappingListener {

    /**
     * Ignores every path and mapping it receives.
     */
    @Override
    public void receiveMapping(String path, String mapping) {
        // Do nothing
    }
}
