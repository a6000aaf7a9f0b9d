/*
 * Plain mutable holder for a message field, with no checks, so the name and value may be null and
 * the number defaults to 0. The number-only constructor serves wire fields such as page sizes and
 * container operations. The name-only constructor leaves the number at 0 until setNumber is
 * called.
 */
package com.nornemex.datasource.internal.fields;

/**
 * A message field: name, number, value and per-field flags (0 unless set).
 */
public class FieldImpl implements InternalField {
    private String name;
    private int number;
    private String value;
    /**
     * The flags stay 0 unless setFlags is called, as it is for an insert-at container field.
     */
    private int flags;

    public FieldImpl() {
    }

    public FieldImpl(int number, String value) {
        this.number = number;
        this.value = value;
    }

    public FieldImpl(String name, String value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int getNumber() {
        return number;
    }

    @Override
    public void setNumber(int number) {
        this.number = number;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public int getFlags() {
        return flags;
    }

    @Override
    public void setFlags(int flags) {
        this.flags = flags;
    }
}
