package com.nornemex.datasource.internal.fields;

/**
 * Field lookups. Both return null for an unknown field.
 */
public interface FieldManager {

    public FieldInfo getFieldByName(String name);

    public FieldInfo getFieldByNumber(int number);
}
