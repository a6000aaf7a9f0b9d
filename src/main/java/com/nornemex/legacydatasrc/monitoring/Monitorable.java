package com.nornemex.legacydatasrc.monitoring;

import java.util.Collection;

/**
 * A set of attributes and operations that is exposed over JMX as one MBean.
 */
public interface Monitorable {
  /**
   * @return the MBean name without the root, e.g. {@code server.peerstats:identifier=3}. The root and a
   *         '.' are put in front of it.
   */
  String getMonitorableName();

  /**
   * @return all the attributes of this Monitorable
   */
  Collection<MonitorableAttribute> getMonitorableAttributes();

  /**
   * @param name the name of the attribute
   * @return the attribute of that name, null if none
   */
  MonitorableAttribute getMonitorableAttribute(String name);

  /**
   * @return the operations that {@link #getInvokable()} carries out
   */
  Collection<InvokableOperation> getOperations();

  /**
   * @return the Invokable that carries out the operations, null if there are none
   */
  Invokable getInvokable();
}
