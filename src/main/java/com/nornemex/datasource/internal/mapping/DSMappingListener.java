package com.nornemex.datasource.internal.mapping;

/**
 * Receives mapping response messages for outgoing mappings requests
 */
public interface DSMappingListener {
    /**
     * Receive a mapping message
     * @param path The path for which the mapping is a response
     * @param mapping The mapping for that path
     */
    void receiveMapping(String path, String mapping);
}
