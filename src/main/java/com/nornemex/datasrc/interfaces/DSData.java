package com.nornemex.datasrc.interfaces;

import java.util.Enumeration;

/**
 * An update packet: a subject, flags, a data type and an ordered list of fields.
 */
public interface DSData extends DSPacket, Iterable<DSField> {

    public String getSubject();

    public int getFlags();

    public void setFlags(int flags);

    /**
     * @return the data type, for example 222 for a record
     */
    public int getType();

    public void setType(int type);

    /**
     * @return the number of fields
     */
    public int count();

    /**
     * Adds a copy of the field's number, value and flags.
     */
    public void addData(DSField field);

    public void addData(int fieldNumber, String value);

    /**
     * Adds the value as its decimal string.
     */
    public void addData(int fieldNumber, long value);

    /**
     * @return the first field with that number, or null
     */
    public DSField getFieldByFieldNumber(int fieldNumber);

    /**
     * @return the field values in order
     */
    public Enumeration<String> getValues();
}
