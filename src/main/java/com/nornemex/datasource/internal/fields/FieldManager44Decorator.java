package com.nornemex.datasource.internal.fields;

/**
 * The internal field lookups over the legacy field table. With no legacy table every lookup gives
 * null.
 */
public class FieldManager44Decorator implements FieldManager {
    private final com.nornemex.datasrc.fields.FieldManager fieldManager;

    public FieldManager44Decorator(com.nornemex.datasrc.fields.FieldManager fieldManager) {
        this.fieldManager = fieldManager;
    }

    @Override
    public FieldInfo getFieldByName(String name) {
        return fieldManager == null ? null : fieldManager.getFieldByName(name);
    }

    @Override
    public FieldInfo getFieldByNumber(int number) {
        return fieldManager == null ? null : fieldManager.getFieldByNumber(number);
    }
}
