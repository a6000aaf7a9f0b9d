package com.nornemex.legacydatasrc.monitoring;

/**
 * A single named value of a {@link Monitorable}, exposed as one attribute of its MBean.
 */
public interface MonitorableAttribute {
  /**
   * @return the attribute name, unique within its Monitorable
   */
  String getName();

  /**
   * @return the description shown to a JMX client
   */
  String getDescription();

  /**
   * @return the class name of the value, e.g. {@code java.lang.Long}
   */
  String getType();

  /**
   * @return whether the value may be read
   */
  boolean isReadable();

  /**
   * @return whether the value may be written
   */
  boolean isWritable();

  /**
   * @return the current value, an open type such as Long, String or Date
   */
  Object getValue();
}
