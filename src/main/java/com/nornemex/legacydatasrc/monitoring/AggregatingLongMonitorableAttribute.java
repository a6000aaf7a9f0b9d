package com.nornemex.legacydatasrc.monitoring;

import java.util.Set;

/**
 * A read-only attribute whose value is the sum of other counters, worked out on each read.
 */
public class AggregatingLongMonitorableAttribute extends LongMonitorableAttribute {
  private final Set<LongMonitorableAttribute> parts;

  /**
   * @param name the attribute name
   * @param description the description
   * @param parts the counters to sum
   */
  public AggregatingLongMonitorableAttribute(String name, String description, Set<LongMonitorableAttribute> parts) {
    super(name, description, true, false);
    this.parts = parts;
  }

  @Override
  public long getLongValue() {
    long sum = 0;
    for (LongMonitorableAttribute part : parts) {
      sum += part.getLongValue();
    }
    return sum;
  }
}
