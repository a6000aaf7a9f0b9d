package com.nornemex.legacydatasrc.monitoring;

import java.util.Set;

/**
 * An object that holds Monitorables, e.g. a peer.
 */
public interface MonitorableContainer {
  /**
   * @return the Monitorables to expose over JMX
   */
  Set<Monitorable> getMonitorables();
}
