package com.nornemex.datasrc.fields;

/**
 * The field name and number table.
 */
public interface FieldManager {

    /**
     * @return the field, or null when the name is null or unknown
     */
    public FieldInfo getFieldByName(String name);

    /**
     * @return the field, or null when the number is unknown
     */
    public FieldInfo getFieldByNumber(int number);

    /**
     * Adds a field; an entry with the same name or number is replaced.
     */
    public void addField(String name, int number);
}
