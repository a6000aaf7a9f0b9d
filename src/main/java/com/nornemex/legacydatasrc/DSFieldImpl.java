package com.nornemex.legacydatasrc;

import com.nornemex.datasrc.fields.FieldInfo;
import com.nornemex.datasrc.fields.FieldManager;
import com.nornemex.datasrc.interfaces.DSField;
import com.nornemex.legacydatasrc.fields.FieldInfoImpl;

/**
 * A field of a legacy update. Its name comes from the field table, so a number the table does not
 * know has a null name.
 */
class DSFieldImpl implements DSField {
    private final FieldManager fieldManager;
    private final int number;
    private final int flags;
    private String value;

    DSFieldImpl(FieldManager fieldManager, int number, String value) {
        this(fieldManager, number, value, 0);
    }

    DSFieldImpl(FieldManager fieldManager, int number, String value, int flags) {
        this.fieldManager = fieldManager;
        this.number = number;
        this.flags = flags;
        setValue(value);
    }

    @Override
    public FieldInfo getFieldInfo() {
        FieldInfo fieldInfo = fieldManager == null ? null : fieldManager.getFieldByNumber(number);
        return fieldInfo != null ? fieldInfo : new FieldInfoImpl(number, null);
    }

    int getNumber() {
        return number;
    }

    @Override
    public String getValue() {
        return value;
    }

    /**
     * A null value is kept as an empty string.
     */
    @Override
    public void setValue(String value) {
        this.value = value == null ? "" : value;
    }

    @Override
    public int getFlags() {
        return flags;
    }
}
