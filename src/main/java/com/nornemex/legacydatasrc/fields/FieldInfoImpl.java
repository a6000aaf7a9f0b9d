package com.nornemex.legacydatasrc.fields;

import com.nornemex.datasrc.fields.FieldInfo;

/**
 * An immutable name and number pair of the field table. The name is null for a number the table
 * does not know.
 */
public class FieldInfoImpl implements FieldInfo {
    private final int number;
    private final String name;

    public FieldInfoImpl(int number, String name) {
        this.number = number;
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getNumber() {
        return number;
    }
}
