package com.nornemex.datasource.messaging.record;

import com.nornemex.datasource.messaging.Field;
import com.nornemex.datasource.messaging.Message;

import java.util.List;

/**
 * Represents a Record message
 */
public interface RecordMessage extends Message
{
    /**
     * Removes all fields set
     */
    public void clearFields();

    /**
     * @param field
     * @return true if the field within this message
     */
    public boolean containsField( String field );
    
    /**
     * gets this fields as a list of field objects
     * @return list of field objects
     */
    public List<Field> getFields();
    
    /**
     * Sets a field to the given value
     * @param field to set
     * @param value of the field to set
     */
    public void setField(String field, String value);

    /**
     * Get the value of the given field
     * @param field the field
     * @return the value
     */
    public String getField(String field);
    
    /**
     * Removes the given field
     * @param field the field
     */
    public void removeField( String field );

    /**
     * Times here are plain longs with no unit fixed by this interface, so every caller must use
     * the same unit.
     */
    void setInitialLatencyChainTime(long time);

    /**
     * Adds a named point with its duration to the latency chain started by
     * setInitialLatencyChainTime.
     */
    void addLatencyChainPoint(String point, long duration);
}
