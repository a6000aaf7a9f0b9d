package com.nornemex.datasource.internal.fields;

import com.nornemex.datasrc.fields.FieldInfo;
import com.nornemex.datasrc.interfaces.DSField;
import com.nornemex.legacydatasrc.fields.FieldInfoImpl;

/**
 * Shows a message field as a legacy field, so it can be added to a DSData.
 */
public class Field44Impl implements DSField {
    private final InternalField field;

    public Field44Impl(InternalField field) {
        this.field = field;
    }

    @Override
    public FieldInfo getFieldInfo() {
        return new FieldInfoImpl(field.getNumber(), field.getName());
    }

    @Override
    public String getValue() {
        return field.getValue();
    }

    @Override
    public void setValue(String value) {
        field.setValue(value);
    }

    @Override
    public int getFlags() {
        return field.getFlags();
    }
}
