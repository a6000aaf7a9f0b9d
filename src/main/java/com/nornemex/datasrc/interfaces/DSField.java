package com.nornemex.datasrc.interfaces;

import com.nornemex.datasrc.fields.FieldInfo;

/**
 * One field of a {@link DSData}.
 */
public interface DSField {

    /**
     * @return the number and, when the field table knows it, the name; never null
     */
    public FieldInfo getFieldInfo();

    public String getValue();

    public void setValue(String value);

    /**
     * @return the per-field flags, for example 0x0001 for a container insert
     */
    public int getFlags();
}
