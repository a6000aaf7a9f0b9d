package com.nornemex.legacydatasrc.monitoring;

import java.util.concurrent.atomic.AtomicLong;

/**
 * A counter. It is thread safe, since it is incremented from several threads at once.
 */
public class LongMonitorableAttribute implements MonitorableAttribute {
  private final String name;
  private final String description;
  private final boolean readable;
  private final boolean writable;
  private final AtomicLong value = new AtomicLong();

  /**
   * @param name the attribute name
   * @param description the description
   * @param readable whether the value may be read
   * @param writable whether the value may be written
   */
  public LongMonitorableAttribute(String name, String description, boolean readable, boolean writable) {
    this.name = name;
    this.description = description;
    this.readable = readable;
    this.writable = writable;
  }

  /**
   * @param delta the amount to add to the counter
   */
  public void incrementBy(long delta) {
    value.addAndGet(delta);
  }

  /**
   * @return the current value
   */
  public long getLongValue() {
    return value.get();
  }

  @Override
  public Object getValue() {
    return Long.valueOf(getLongValue());
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public String getDescription() {
    return description;
  }

  @Override
  public String getType() {
    return Long.class.getName();
  }

  @Override
  public boolean isReadable() {
    return readable;
  }

  @Override
  public boolean isWritable() {
    return writable;
  }

  /**
   * @return the value of a numeric attribute as a long, 0 if it has none
   */
  static long longValueOf(MonitorableAttribute attribute) {
    Object value = attribute.getValue();
    return value instanceof Number ? ((Number) value).longValue() : 0;
  }
}
