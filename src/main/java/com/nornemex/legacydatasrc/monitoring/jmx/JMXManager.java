package com.nornemex.legacydatasrc.monitoring.jmx;

import com.nornemex.legacydatasrc.monitoring.Monitorable;
import com.nornemex.legacydatasrc.monitoring.Users;

import java.io.IOException;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.MBeanServer;

/**
 * JMXManager starts up a number of JMX MBeans and exposes them over an RMI connector
 * on a configurable network interface and registry port.
 *
 */
@Deprecated
public class JMXManager
{
  private final Logger logger;
  private boolean enable = false;
  private DataSourceJMXServer dataSourceJMXServer;

  @Deprecated
  public JMXManager(Logger logger)
  {
    this.logger = logger;
    dataSourceJMXServer = new DataSourceJMXServer(logger);
  }

  @Deprecated
  public void setEnable(boolean enable)
  {
    this.enable = enable;
  }

  /**
   * If enabled, initialises the {@link DataSourceJMXServer}, which creates the {@link javax.management.MBeanServer},
   * registers the MBeans for every monitorable and some other MBeans such as the DataSource, System and
   * ServerType MBean
   *
   * @throws Exception
   */
  @Deprecated
  public void initialise() throws Exception
  {
    if (this.enable)
    {
      dataSourceJMXServer.initialise();
    }
    else
    {
      logger.log(Level.WARNING, "jmxManager tag was specified in config but its enable flag was set to false");
    }
  }

  /**
   * Sets the RMI registry port in {@link DataSourceJMXServer}.
   *
   * @param port The port on which the {@link java.rmi.registry.Registry} should be started
   */
  @Deprecated
  public void setRmiRegistryPort(int port)
  {
    dataSourceJMXServer.setRmiRegistryPort(port);
  }

  @Deprecated
  public void setServerType(String serverType)
  {
    dataSourceJMXServer.setServerType(serverType);
  }

  @Deprecated
  public void setRoot(String root)
  {
    dataSourceJMXServer.setRoot(root);
  }

  @Deprecated
  public void setRmiClientPort(int port)
  {
    dataSourceJMXServer.setRmiClientPort(port);
  }

  @Deprecated
  public void setUsers(Users users)
  {
    dataSourceJMXServer.setUsers(users);
  }

  @Deprecated
  public void setRoleMappings(RoleMapping operationRoleMapping, RoleMapping attributeRoleMapping)
  {
    dataSourceJMXServer.setRoleMappings(operationRoleMapping, attributeRoleMapping);
  }

  @Deprecated
  public void setHostInterface(String hostInterface)
  {
    dataSourceJMXServer.setHostInterface(hostInterface);
  }

  @Deprecated
  public void setMonitorables(Set<Monitorable> monitorables)
  {
    dataSourceJMXServer.setMonitorables(monitorables);
  }

  @Deprecated
  public MBeanServer getMBeanServer()
  {
    return dataSourceJMXServer.getMBeanServer();
  }

  /**
   * @return the port on which the RMI registry created through {@link java.rmi.registry.LocateRegistry} is listening.
   */
  @Deprecated
  public int getRmiRegistryListenPort()
  {
    return dataSourceJMXServer.getRmiRegistryListenPort();
  }

  @Deprecated
  public void stop() throws IOException
  {
    dataSourceJMXServer.stop();
  }

  @Deprecated
  public void unRegisterAllMBeans()
  {
    dataSourceJMXServer.unRegisterAllMBeans();
  }
}
