package com.nornemex.legacydatasrc.monitoring;

/**
 * A read-only attribute whose value is the wrapped value less its value at the last {@link #reset()}.
 */
public class ResettableMonitorableAttributeWrapper extends LongMonitorableAttribute {
  private final MonitorableAttribute toWrap;
  private volatile long baseline;

  /**
   * @param toWrap the numeric attribute to wrap
   * @param name the attribute name
   * @param description the description
   */
  public ResettableMonitorableAttributeWrapper(MonitorableAttribute toWrap, String name, String description) {
    super(name, description, true, false);
    this.toWrap = toWrap;
  }

  /**
   * Counts from zero again from now on.
   */
  public void reset() {
    baseline = longValueOf(toWrap);
  }

  @Override
  public long getLongValue() {
    return longValueOf(toWrap) - baseline;
  }
}
