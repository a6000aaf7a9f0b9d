package com.nornemex.datasrc.interfaces;

/**
 * A {@link DSData} of the page data type.
 */
public interface DSPage extends DSData {
}
