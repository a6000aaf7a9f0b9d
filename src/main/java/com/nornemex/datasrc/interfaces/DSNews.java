package com.nornemex.datasrc.interfaces;

/**
 * A {@link DSData} of the news data type.
 */
public interface DSNews extends DSData {
}
