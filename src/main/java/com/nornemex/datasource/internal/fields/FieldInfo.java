package com.nornemex.datasource.internal.fields;

/**
 * Name and number of a field.
 */
public interface FieldInfo {

    public String getName();

    public int getNumber();
}
