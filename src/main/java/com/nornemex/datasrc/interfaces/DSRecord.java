package com.nornemex.datasrc.interfaces;

/**
 * A {@link DSData} of the record data type.
 */
public interface DSRecord extends DSData {
}
