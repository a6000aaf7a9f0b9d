/*
 * Unchecked, carrying only a message, so callers need not declare it.
 */
package com.nornemex.datasource.internal.configuration;

public class AttributeConfigurationException extends RuntimeException {

  public AttributeConfigurationException(String message) {
    super(message);
  }

}
