package com.nornemex.legacydatasrc;

/**
 * Maps the name of an XML schema simple type to the Java type of the setter that takes it, and
 * converts attribute values to that type.
 */
@Deprecated
final class XMLSimpleTypeMapper {

  private XMLSimpleTypeMapper() {
  }

  /**
   * @param xsdTypeName the schema type name, or null for an anonymous type.
   * @return int, long, boolean, double or float for the numeric and boolean types, String for any
   *         other type.
   */
  static Class getMapping(String xsdTypeName) {
    if (xsdTypeName == null) {
      return String.class;
    }
    switch (xsdTypeName) {
      case "int":
      case "integer":
      case "short":
      case "unsignedShort":
      case "nonNegativeInteger":
      case "positiveInteger":
        return int.class;
      case "long":
      case "unsignedInt":
        return long.class;
      case "boolean":
        return boolean.class;
      case "double":
      case "decimal":
        return double.class;
      case "float":
        return float.class;
      default:
        return String.class;
    }
  }

  /**
   * @param xsdTypeName the schema type name, or null for an anonymous type.
   * @param value the attribute value.
   * @return the value converted to the boxed form of {@link #getMapping(String)}.
   */
  static Object castParams(String xsdTypeName, String value) {
    Class type = getMapping(xsdTypeName);
    if (type == int.class) {
      return Integer.valueOf(value.trim());
    } else if (type == long.class) {
      return Long.valueOf(value.trim());
    } else if (type == boolean.class) {
      return "true".equals(value.trim()) || "1".equals(value.trim());
    } else if (type == double.class) {
      return Double.valueOf(value.trim());
    } else if (type == float.class) {
      return Float.valueOf(value.trim());
    }
    return value;
  }
}
