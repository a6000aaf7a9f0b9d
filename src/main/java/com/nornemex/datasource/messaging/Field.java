package com.nornemex.datasource.messaging;

/**
 * A field of a message.
 */
public interface Field {

    /**
     * @return the field name from the fields table
     */
    public String getName();

    public String getValue();

    /**
     * @return the field number from the fields table
     */
    public int getNumber();
}
