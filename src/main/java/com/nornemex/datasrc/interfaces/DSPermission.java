package com.nornemex.datasrc.interfaces;

/**
 * A {@link DSData} of the permission data type.
 */
public interface DSPermission extends DSData {
}
