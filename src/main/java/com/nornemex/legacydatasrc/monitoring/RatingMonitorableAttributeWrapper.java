package com.nornemex.legacydatasrc.monitoring;

import java.util.Timer;
import java.util.TimerTask;

/**
 * A read-only attribute whose value is the change of the wrapped value per second. The wrapped value is
 * sampled once a second on the shared timer.
 */
public class RatingMonitorableAttributeWrapper extends LongMonitorableAttribute {
  private static final long SAMPLE_PERIOD = 1000;

  private volatile long rate;

  /**
   * @param toRate the numeric attribute to rate
   * @param name the attribute name
   * @param description the description
   * @param sharedTimer the timer on which the samples are taken
   */
  public RatingMonitorableAttributeWrapper(final MonitorableAttribute toRate, String name, String description, Timer sharedTimer) {
    super(name, description, true, false);
    sharedTimer.scheduleAtFixedRate(new TimerTask() {
      private long lastValue = longValueOf(toRate);
      private long lastTime = System.currentTimeMillis();

      @Override
      public void run() {
        long value = longValueOf(toRate);
        long time = System.currentTimeMillis();
        rate = (value - lastValue) * 1000 / Math.max(1, time - lastTime);
        lastValue = value;
        lastTime = time;
      }
    }, SAMPLE_PERIOD, SAMPLE_PERIOD);
  }

  @Override
  public long getLongValue() {
    return rate;
  }
}
