package com.nornemex.datasource.internal.fields;

import com.nornemex.datasource.messaging.Field;

/**
 * A field of a message that can be changed, with the per-field flags carried on the wire.
 */
public interface InternalField extends Field {

    public void setName(String name);

    public void setValue(String value);

    public void setNumber(int number);

    public int getFlags();

    public void setFlags(int flags);
}
