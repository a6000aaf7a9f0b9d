package com.nornemex.management.jmx.encoder;

/**
 * Utility class to access the configured ObjectNameEncoder implementation.
 *
 */
public class ObjectNameEncoderAccessor {
    /**
     * Name of the system property to use to set the name of the ObjectNameEncoder implementation.
     */
    public static final String OBJECT_NAME_ENCODER_CLASS_PROPERTY_NAME = "nornemex.jmx.encoder";

    /**
     * The ObjectNameEncoder implementation in use.
     */
    private static final ObjectNameEncoder OBJECT_NAME_ENCODER = createObjectNameEncoder();

    /**
     * Private constructor to prevent instantiation.
     */
    private ObjectNameEncoderAccessor() {
    }

    /**
     * Creates the object name encoder.
     *
     * @return the configured encoder, or the default one if none could be created
     */
    private static ObjectNameEncoder createObjectNameEncoder() {
        ObjectNameEncoder encoder = null;
        // This runs once, during class initialisation. Setting the property after that has no
        // effect.
        String encoderClassName = System.getProperty(OBJECT_NAME_ENCODER_CLASS_PROPERTY_NAME);
        if (encoderClassName != null) {
            try {
                // A missing class, a class that is not an ObjectNameEncoder, or one without a
                // public no-arg constructor prints a stack trace and falls back to the default.
                Class encoderClass = Class.forName(encoderClassName);
                encoder = (ObjectNameEncoder) (encoderClass.newInstance());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (encoder == null) {
            encoder = new DefaultObjectNameEncoder();
        }
        return encoder;
    }

    /**
     * Returns the currently configured ObjectNameEncoder implementation.
     *
     * @return the configured encoder
     */
    public static ObjectNameEncoder getObjectNameEncoder() {
        return OBJECT_NAME_ENCODER;
    }

    /**
     * Default ObjectNameEncoder to use if none is configured.
     */
    public static class DefaultObjectNameEncoder implements ObjectNameEncoder {
        private static final char COMMA_CHAR = ',';
        private static final char COLON_CHAR = ':';
        private static final char EQUALS_CHAR = '=';
        private static final char QUOTE_CHAR = '\"';
        private static final char ASTERISK_CHAR = '*';
        private static final char QUESTION_MARK_CHAR = '?';
        private static final char BACKSLASH_CHAR = '\\';

        /**
         * Encode a name property's value per the standard MBeanServer implementation.
         * @param value value to be encoded per the standard MBeanServer implementation
         * @return an encoded string
         */
        public String encodeValue(String value) {
            final String encodedValue;
            // Only these six characters cause quoting. A value that contains just a backslash is
            // returned unchanged, and it decodes back to itself because it is unquoted.
            if (value.indexOf(COMMA_CHAR) == -1 &&
                value.indexOf(COLON_CHAR) == -1 &&
                value.indexOf(EQUALS_CHAR) == -1 &&
                value.indexOf(QUOTE_CHAR) == -1 &&
                value.indexOf(ASTERISK_CHAR) == -1 &&
                value.indexOf(QUESTION_MARK_CHAR) == -1) {
                // no jmx prohibited chars, so can leave alone
                // if there are prohibited characters like comma, :,= etc
                // we will need to quote the name
                encodedValue = value;
            }
            else {
                StringBuffer sb = new StringBuffer();
                sb.append(QUOTE_CHAR);
                final int length = value.length();
                for (int i = 0; i < length; i++) {
                    char ch = value.charAt(i);
                    // Comma, colon and equals are protected by the quotes alone; these four
                    // characters are escaped as well. For example, a*b becomes "a\*b" including
                    // the quotes, and a,b becomes "a,b" including the quotes.
                    switch (ch) {
                        case QUOTE_CHAR:
                        case ASTERISK_CHAR:
                        case QUESTION_MARK_CHAR:
                        case BACKSLASH_CHAR:
                            // escape the char if it is one of these
                            sb.append(BACKSLASH_CHAR);
                            break;
                        default:
                            break;
                    }
                    sb.append(ch);
                }
                sb.append(QUOTE_CHAR);
                encodedValue = sb.toString();
            }
            return encodedValue;
        }

        /**
         * Decodes a name property value per the standard MBeanServer implementation.
         * @param encodedValue value to be decoded per the standard MBeanServer implementation.
         * @return a decoded string
         */
        public String decodeValue(String encodedValue) {
            final String decodedValue;
            final int length = encodedValue.length();
            // if it is quoted then handle the decoding
            // otherwise it is just itself
            if (length > 2 &&
                encodedValue.charAt(0) == QUOTE_CHAR &&
                encodedValue.charAt(length - 1) == QUOTE_CHAR) {
                StringBuffer sb = new StringBuffer();
                for (int i = 1; i < length - 1; i++) {
                    char ch = encodedValue.charAt(i);
                    if (ch == BACKSLASH_CHAR) {
                        // remove escape char if it is escaping a special character
                        if (i == length - 2) {
                            throw new IllegalArgumentException("Quoted value was unterminated: " + encodedValue);
                        }
                        i++;
                        ch = encodedValue.charAt(i);
                        // Only the four characters the encoder escapes may follow a backslash. For
                        // example, "a\,b" including the quotes is rejected, while "a\*b" decodes
                        // to a*b.
                        if (ch != QUOTE_CHAR &&
                            ch != ASTERISK_CHAR &&
                            ch != QUESTION_MARK_CHAR &&
                            ch != BACKSLASH_CHAR) {
                            throw new IllegalArgumentException("Quoted value contained an invalid escape sequence '\\" + ch + "'");
                        }
                    }
                    sb.append(ch);
                }
                decodedValue = sb.toString();
            }
            else {
                decodedValue = encodedValue;
            }
            return decodedValue;

        }
    }
}
