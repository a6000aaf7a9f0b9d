package com.nornemex.datasrc.interfaces;

/**
 * A {@link DSData} of the container data type.
 */
public interface DSContainer extends DSData {
}
