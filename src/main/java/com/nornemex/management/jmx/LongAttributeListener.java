package com.nornemex.management.jmx;

/**
 * Listener interface for listening to updates to managed long attributes.
 * 
 */
public interface LongAttributeListener
{

    /**
     * Called when the attribute changes.
     *
     * @param value The attribute value.
     */
    public void onChanged(Long value);
}
