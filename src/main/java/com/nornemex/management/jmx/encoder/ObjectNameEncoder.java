package com.nornemex.management.jmx.encoder;

/**
 * Encodes and decodes ObjectName property values. An implementation named in the system property
 * <code>nornemex.jmx.encoder</code> needs a public no-argument constructor.
 */
public interface ObjectNameEncoder {

    /**
     * @param value the plain value
     * @return the value in a form that can stand in an ObjectName
     */
    String encodeValue(String value);

    /**
     * @param encodedValue a value made by {@link #encodeValue(String)}
     * @return the plain value
     */
    String decodeValue(String encodedValue);

}
