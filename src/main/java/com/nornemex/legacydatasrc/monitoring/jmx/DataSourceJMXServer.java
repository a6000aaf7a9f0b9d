/*
 * Builds a JMX MBeanServer, publishes it through an RMI connector, and registers a fixed set of
 * server MBeans plus one wrapping MBean per monitorable. The setters must all be called before
 * initialise, which creates the server, optionally pins the RMI hostname, starts or reuses an RMI
 * registry, starts a connector that authenticates through NornemexJMXAuthenticator and routes
 * requests through an AuthorisationInvocationHandler forwarder, and finally registers the MBeans.
 * One Timer created during registration is shared by every wrapping MBean and the aggregating
 * MBean. stop halts only the connector, while unRegisterAllMBeans cancels that timer and empties
 * the server.
 */
package com.nornemex.legacydatasrc.monitoring.jmx;

import com.nornemex.datasrc.monitoring.jmx.MBeanLoader;
import com.nornemex.legacydatasrc.monitoring.Monitorable;
import com.nornemex.legacydatasrc.monitoring.Users;
import com.nornemex.legacydatasrc.monitoring.jmx.mbeans.AggregatingMBean;
import com.nornemex.legacydatasrc.monitoring.jmx.mbeans.DataSourceMBean;
import com.nornemex.legacydatasrc.monitoring.jmx.mbeans.IntervalisedAttributeChangeNotificationEmittingMBean;
import com.nornemex.legacydatasrc.monitoring.jmx.mbeans.MonitorableWrappingMBean;
import com.nornemex.legacydatasrc.monitoring.jmx.mbeans.ServerTypeMBean;
import com.nornemex.legacydatasrc.monitoring.jmx.mbeans.SystemMBean;
import com.nornemex.rmi.FixedPortRMISocketFactory;

import java.io.IOException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.server.RMISocketFactory;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.JMException;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;
import javax.management.remote.MBeanServerForwarder;

@Deprecated
public class DataSourceJMXServer
{

  /**
   * The name given to the java.util.Timer that posts the attribute-change-related javax.management.Notifications
   */
  public static final String TIMER_NAME = "DataSource JMX AttributeChangeNotification Timer";

  /**
   * The {@link ObjectName} of the MBeanServerDelegate.
   */
  protected static final ObjectName MBEANSERVER_DELEGATE_OBJECTNAME;

  /**
   * The {@link ObjectName} of the ServerType MBean.
   */
  private static final String DEFAULT_SERVER_MBEAN = "SERVERTYPE:Server Type=default";

  private static final String RMI_BIND_NAME = "datasrc";

  /**
   * Create a {@link ObjectName} to the MBeanServerDelegate.
   */
  static
  {
    try
    {
      MBEANSERVER_DELEGATE_OBJECTNAME = new ObjectName("JMImplementation:type=MBeanServerDelegate");
    }
    catch (final JMException jme)
    {
      // A failure here leaves the class unusable, because the delegate name is needed to keep the
      // delegate registered in unRegisterAllMBeans.
      throw new ExceptionInInitializerError(jme);
    }
  }

  private MBeanServer mBeanServer;
  private int rmiRegistryListenPort;
  private int rmiClientListenPort;
  private String hostInterface;
  private String serverType;
  private String root;
  private Users users;
  private Set<Monitorable> monitorables;
  private Logger logger;
  private JMXConnectorServer connectorServer;
  private RoleMapping operationRoleMapping;
  private Timer timer;

  @Deprecated
  public DataSourceJMXServer(Logger logger)
  {
    this.logger = logger;
  }

  /**
   * Stops the JMXConnectorServer
   *
   * @throws IOException
   */
  @Deprecated
  public void stop() throws IOException
  {
    if (connectorServer != null)
    {
      connectorServer.stop();
    }
  }

  /**
   * Initialises the MBeanServer, registers the DataSource MBean and starts the JMXConnectorServer.
   *
   * @throws Exception
   */
  @Deprecated
  public void initialise() throws Exception
  {

    if (operationRoleMapping == null)
    {
      logger.log(Level.WARNING, "No role mappings detected set, defaulting to allow all");
      // Assigning the field here means any later setRoleMappings call throws
      // IllegalStateException.
      operationRoleMapping = new RoleMapping(null, null, null);
    }
    mBeanServer = MBeanServerFactory.createMBeanServer();
    if (hostInterface != null && hostInterface.length() > 0)
    {
      logger.log(Level.INFO, "Setting java.rmi.server.hostname=" + hostInterface + " to export RMI servers on specific network interface");
      // This property is JVM-wide, so it affects every RMI object exported afterwards, and it is
      // set before the registry and connector below export theirs.
      System.setProperty("java.rmi.server.hostname", hostInterface);
    }

    startRMIRegistry();

    String serviceURLHostName = hostInterface != null && hostInterface.length() > 0 ? hostInterface : "localhost";

    final String serviceURL = "service:jmx:rmi:///jndi/rmi://" + serviceURLHostName + ":" + rmiRegistryListenPort + "/" + RMI_BIND_NAME;

    JMXServiceURL address = new JMXServiceURL(serviceURL);
    // With users left null the authenticator accepts any two-string credential array as the
    // anonymous user with default roles.
    Map env = new HashMap()
    {{
      put(JMXConnectorServer.AUTHENTICATOR, new NornemexJMXAuthenticator(users, logger));
    }};

    // Any exception while building or starting the connector is swallowed, so createBeans still
    // runs; connectorServer may then be null or set but not started, and stop copes with either.
    try
    {
      connectorServer = JMXConnectorServerFactory.newJMXConnectorServer(address, env, mBeanServer);

      MBeanServerForwarder mbsf = AuthorisationInvocationHandler.newProxyInstance(operationRoleMapping, logger);
      // The forwarder is installed before start so every remote request passes the authorisation
      // checks; the connector server hands its MBeanServer to the forwarder through
      // setMBeanServer.
      connectorServer.setMBeanServerForwarder(mbsf);

      connectorServer.start();
      logger.log(Level.INFO, "Started JMX ConnectorServer with URL: " + serviceURL);
    }
    catch (Exception ignoreNameAlreadyBoundExceptionAndUseExistingServer)
    {
    }

    createBeans();
  }

  @Deprecated
  private void startRMIRegistry() throws IOException, RemoteException
  {
    // Zero means RMI picks an ephemeral port for client connections, which makes firewall rules
    // impossible to fix in advance.
    if (rmiClientListenPort != 0)
    {
      // The RMI socket factory can be set only once per JVM, so an existing factory is reported
      // and kept rather than replaced.
      final RMISocketFactory factoryInUse = RMISocketFactory.getSocketFactory();
      if (factoryInUse != null)
      {
        if (factoryInUse.getClass().equals(FixedPortRMISocketFactory.class))
        {
          final FixedPortRMISocketFactory fpFactoryInUse = (FixedPortRMISocketFactory) factoryInUse;
          final int portInUse = fpFactoryInUse.getListenPort();
          logger.log(Level.WARNING, "Unable to set desired fixed port for onward servicing of RMI JMX clients to: " + rmiClientListenPort);
          logger.log(Level.WARNING, "The fixed port has already been set by another DataSource instance in this JVM to: " + portInUse);
        }
        else
        {
          logger.log(Level.WARNING, "Unable to set desired fixed port for onward servicing of RMI JMX clients to: " + rmiClientListenPort);
          logger.log(Level.WARNING, "Another RMISocketFactory has already been set, probably by other code in this JVM. Factory : " + factoryInUse);
        }
      }
      else
      {
        logger.log(Level.INFO, "Using fixed port for onward servicing of RMI JMX clients: " + rmiClientListenPort);
        RMISocketFactory
            .setSocketFactory(new FixedPortRMISocketFactory(rmiClientListenPort));
      }
    }
    else
    {
      logger.log(Level.INFO, "Using random (system provided) port for onward servicing of RMI JMX Clients");
    }

    try
    {
      // createRegistry throws RemoteException when the port is already bound, for example by an
      // earlier instance in this JVM; that registry is then reused.
      LocateRegistry.createRegistry(rmiRegistryListenPort);
      logger.log(Level.INFO, "Created new RMI registry on port: " + rmiRegistryListenPort);
    }
    catch (RemoteException e)
    {
      logger.log(Level.WARNING, "Unable to create new RMI registry on port: " + rmiRegistryListenPort + ", using existing registry");
    }
  }

  @Deprecated
  private void createBeans() throws JMException
  {
    // A new timer per call; it is the one later cancelled by unRegisterAllMBeans.
    timer = new Timer(TIMER_NAME);

    List<Monitorable> peerStatsBeans = new ArrayList<Monitorable>();
    // This name equals the handler's UNIVERSAL_PERMISSION, so operation checks on it use
    // RoleMapping.ALLOW_ALL_ROLES instead of the configured mapping.
    addMBean(new ServerTypeMBean(root, serverType), new ObjectName(DEFAULT_SERVER_MBEAN));
    addMBean(new SystemMBean(), new ObjectName(root + ".server.system:System=default"));
    addMBean(new DataSourceMBean(), new ObjectName(root + ".server.datasrc:DataSource=default"));

    // monitorables must be set before initialise.
    for (final Monitorable monitorable : monitorables)
    {
      final String mBeanName = (root + "." + monitorable.getMonitorableName());
      // Any monitorable whose full name contains peerstats is also fed to the aggregate; root app
      // with name server.peerstats:id=a gives app.server.peerstats:id=a, which matches.
      if (mBeanName.indexOf("peerstats") > -1)
      {
        peerStatsBeans.add(monitorable);
      }
      final IntervalisedAttributeChangeNotificationEmittingMBean monitorableWrappingMBean = new MonitorableWrappingMBean(monitorable, timer);
      addMBean(monitorableWrappingMBean, new ObjectName(mBeanName));
    }
    // Registered after the loop so the aggregate receives the complete peerstats list.
    addMBean(new AggregatingMBean(peerStatsBeans, timer), new ObjectName(root + ".server.peerstats:identifier=global"));

    MBeanLoader.loadConfiguredBeans(mBeanServer);
  }

  /**
   * MBeans must be unregistered when a data source is no longer being used to prevent queries of the MBeanServer
   * from accessing stale MBeans.
   */
  @Deprecated
  public void unRegisterAllMBeans()
  {
    // timer is still null if initialise never reached createBeans.
    if (timer != null)
    {
      timer.cancel();
    }

    // A null name and query return every registered MBean, including ones added by MBeanLoader.
    for (ObjectInstance objectInstance : mBeanServer.queryMBeans(null, null))
    {
      // The delegate belongs to the MBeanServer itself and cannot be unregistered, so it is
      // skipped.
      if (!isMBeanServerDelegateMBean(objectInstance))
      {
        try
        {
          // Failures are logged at FINE and the loop continues, so one bad MBean does not stop the
          // rest being removed.
          mBeanServer.unregisterMBean(objectInstance.getObjectName());
        }
        catch (Exception ignoredBecauseWeAreJustRemoving)
        {
          logger.log(Level.FINE, "Unable to unregister MBean: " + objectInstance.getObjectName() + " due to " + ignoredBecauseWeAreJustRemoving.getMessage(),
              ignoredBecauseWeAreJustRemoving);
        }
      }
    }
  }

  /**
   * Tests if an {@link ObjectInstance} is an MBeanServerDelegate.
   *
   * @param objectInstance
   *          The ObjectInstance to test.
   * @return True if the ObjectInstance is an MBeanServerDelegate.
   */
  @Deprecated
  private static boolean isMBeanServerDelegateMBean(final ObjectInstance objectInstance)
  {
    return MBEANSERVER_DELEGATE_OBJECTNAME.equals(objectInstance.getObjectName());
  }

  @Deprecated
  private void addMBean(final Object mBean, final ObjectName objectName) throws JMException
  {
    // Replacing an existing registration avoids the InstanceAlreadyExistsException that
    // registerMBean would throw for a name already in use.
    if (isRegistered(objectName))
    {
      mBeanServer.unregisterMBean(objectName);
    }
    mBeanServer.registerMBean(mBean, objectName);
    logger.log(Level.FINE, "Created MBean: " + objectName.getCanonicalName());
  }

  @Deprecated
  private boolean isRegistered(final ObjectName objectName)
  {
    // objectName here is never a pattern, so the query returns zero or one instance.
    return mBeanServer.queryMBeans(objectName, null).size() > 0;
  }

  @Deprecated
  public void setRmiRegistryPort(int port)
  {
    this.rmiRegistryListenPort = port;
  }

  @Deprecated
  public void setServerType(String serverType)
  {
    this.serverType = serverType;
  }

  @Deprecated
  public void setRoot(String root)
  {
    this.root = root;
  }

  @Deprecated
  public void setRmiClientPort(int port)
  {
    this.rmiClientListenPort = port;
  }

  @Deprecated
  public void setUsers(Users users)
  {
    this.users = users;
  }

  /**
   * Sets the roles which will allow users to invoke methods/operations on JMX
   *
   * @param operationRoleMapping
   */
  @Deprecated
  public void setRoleMappings(RoleMapping operationRoleMapping, RoleMapping attributeRoleMapping)
  {
    // Mappings may be set once only, and not after initialise, which installs its own default when
    // none were given.
    if (this.operationRoleMapping != null)
    {
      throw new IllegalStateException("Role mappings have already been set");
    }

    this.operationRoleMapping = operationRoleMapping;
    // do nothing with attribute role mapping
  }

  @Deprecated
  public void setMonitorables(Set<Monitorable> monitorables)
  {
    this.monitorables = monitorables;
  }

  @Deprecated
  public MBeanServer getMBeanServer()
  {
    return mBeanServer;
  }

  /**
   * @return the port on which the RMI registry created through {@link java.rmi.registry.LocateRegistry} is listening.
   */
  @Deprecated
  public int getRmiRegistryListenPort()
  {
    return rmiRegistryListenPort;
  }

  @Deprecated
  public void setHostInterface(String hostInterface)
  {
    this.hostInterface = hostInterface;
  }
}
