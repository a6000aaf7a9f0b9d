package com.nornemex.datasource.messaging.record;

/**
 * Represents a Generic message
 */
public interface GenericMessage extends RecordMessage {

    /**
     * returns true if this generic message should not be cached by the
     * DataSource.
     * updates sent using this method cannot be provided as subscription images
     * @return true if no caching is needed, false otherwise
     */
    boolean isNoCache();

    /**
     * If set to true, this generic message should not be cached by the
     * DataSource.
     * updates sent using this method cannot be provided as subscription images
     * @param noCache true if no caching is needed, false otherwise
     */
    void setNoCache(boolean noCache);
}
