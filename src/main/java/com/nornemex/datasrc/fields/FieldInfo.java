package com.nornemex.datasrc.fields;

/**
 * One entry of the field table. It is also the internal field info, so one object serves both.
 */
public interface FieldInfo extends com.nornemex.datasource.internal.fields.FieldInfo {
}
