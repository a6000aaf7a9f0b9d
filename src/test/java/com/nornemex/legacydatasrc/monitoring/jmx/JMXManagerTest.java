/*
 * Starts a JMXManager with an RMI registry and a client port on the loopback interface. It
 * registers one peer-statistics monitorable plus the manager's own beans and drives it through
 * real JMX client connections. The test checks the bean names a client sees, attributes backed by
 * live counters, and role mappings that let one user reset counters while refusing another. All
 * configuration is set before initialise, and finally unregisters the beans, stops the manager and
 * cancels the statistics timer.
 */
package com.nornemex.legacydatasrc.monitoring.jmx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.nornemex.legacydatasrc.LegacyPair;
import com.nornemex.legacydatasrc.monitoring.HTPasswdUser;
import com.nornemex.legacydatasrc.monitoring.Monitorable;
import com.nornemex.legacydatasrc.monitoring.PeerStatsMonitorableContainer;
import com.nornemex.legacydatasrc.monitoring.User;
import com.nornemex.legacydatasrc.monitoring.Users;

import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.logging.Logger;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import org.junit.jupiter.api.Test;

@SuppressWarnings("deprecation")
public class JMXManagerTest
{
    /** The peer statistics of peer 0, under the name a peer gives them. */
    static class PeerStats extends PeerStatsMonitorableContainer implements Monitorable
    {
        PeerStats(Timer timer)
        {
            super(timer);
        }

        @Override
        public String getMonitorableName()
        {
            // The monitorable name becomes the bean name once the root is prefixed, giving
            // test.server.peerstats:identifier=0.
            return "server.peerstats:identifier=0";
        }
    }

    /** A client of the JMX server whose RMI registry listens on 127.0.0.1 at the port. */
    public static JMXConnector connect(int registryPort, String user, String password) throws Exception
    {
        // The manager's connector is found under /datasrc in the registry, and the credentials go
        // as a user and password pair.
        JMXServiceURL url = new JMXServiceURL("service:jmx:rmi:///jndi/rmi://127.0.0.1:" + registryPort + "/datasrc");
        return JMXConnectorFactory.connect(url, Map.of(JMXConnector.CREDENTIALS, new String[] { user, password }));
    }

    @Test
    void clientLogsInReadsThePeerStatisticsAndIsAuthorisedByRole() throws Exception
    {
        Timer statsTimer = new Timer(true);
        PeerStats stats = new PeerStats(statsTimer);
        Users users = new Users();
        users.addUser("admin", new User("admin", "pw", new String[] { "admin" }));
        // The ops user's password is given as a hash, which the login done by connect checks.
        users.addUser("ops", new HTPasswdUser("ops", "$apr1$abcdefgh$h9FWgUz3n9YxylKLlR5SQ/", new String[] { "ops" }));

        JMXManager manager = new JMXManager(Logger.getLogger("test"));
        int registryPort = LegacyPair.freePort();
        manager.setRoot("test");
        manager.setServerType("javadatasrc");
        manager.setHostInterface("127.0.0.1");
        manager.setRmiRegistryPort(registryPort);
        manager.setRmiClientPort(LegacyPair.freePort());
        manager.setMonitorables(Set.of(stats));
        manager.setUsers(users);
        // Only reset-counters on beans matched by .server.peerstats: is mapped, and only to the
        // admin role, so the ops user with role ops is refused it.
        manager.setRoleMappings(new RoleMapping(Map.of(".server.peerstats:", Map.of("reset-counters", new String[] { "admin" })), null, null), null);
        manager.setEnable(true);
        manager.initialise();
        ObjectName peer = new ObjectName("test.server.peerstats:identifier=0");
        ObjectName global = new ObjectName("test.server.peerstats:identifier=global");
        ObjectName dataSource = new ObjectName("test.server.datasrc:DataSource=default");
        try (JMXConnector admin = connect(registryPort, "admin", "pw"); JMXConnector ops = connect(registryPort, "ops", "secret"))
        {
            MBeanServerConnection asAdmin = admin.getMBeanServerConnection();
            MBeanServerConnection asOps = ops.getMBeanServerConnection();
            // Besides the registered peer bean, the manager exposes a global peer-statistics bean,
            // a data source bean, a system bean and a server-type bean; the delegate bean belongs
            // to every MBeanServer.
            assertEquals(Set.of(peer, global, dataSource, new ObjectName("test.server.system:System=default"),
                                new ObjectName("SERVERTYPE:Server Type=default"), new ObjectName("JMImplementation:type=MBeanServerDelegate")),
                         asOps.queryNames(null, null));
            assertEquals("test", asOps.getAttribute(new ObjectName("SERVERTYPE:Server Type=default"), "root"));
            assertNotEquals(new Date(0), asOps.getAttribute(dataSource, "datasrc-build-time"));
            // 90 is the number of attributes the peer-statistics bean exposes, so adding or
            // removing a counter changes it.
            assertEquals(90, asOps.getMBeanInfo(peer).getAttributes().length);

            stats.getReadMonitorableAttribute(PeerStatsMonitorableContainer.MONITORABLE_PREFIX_UPDATES).incrementBy(3);
            stats.getReadMonitorableAttribute(PeerStatsMonitorableContainer.MONITORABLE_PREFIX_NOTFOUND).incrementBy(1);
            assertEquals(3L, asOps.getAttribute(peer, "updates-read-count"));
            assertEquals(1L, asOps.getAttribute(peer, "nodatas-read-count"));
            // The global bean counts messages across kinds: 3 updates plus 1 not-found give 4
            // messages read since reset.
            assertEquals(4L, asOps.getAttribute(global, "messages-read-count-since-reset"));

            SecurityException denied = assertThrows(SecurityException.class, () -> asOps.invoke(peer, "reset-counters", null, null));
            assertEquals("Access denied to user: ops for operation: reset-counters on object:" + peer, denied.getMessage());
            // Admin's reset through the global bean returns "0" and clears the peer's since-reset
            // count, while the plain updates-read-count of 3 is left as it was.
            assertEquals("0", asAdmin.invoke(global, "reset-counters", null, null));
            assertEquals(0L, asAdmin.getAttribute(peer, "messages-read-count-since-reset"));
            assertEquals(3L, asAdmin.getAttribute(peer, "updates-read-count"));

            // the MBeanServer's own exception reaches the client
            assertThrows(InstanceNotFoundException.class, () -> asAdmin.getAttribute(new ObjectName("test.server.peerstats:identifier=9"), "x"));
            // A wrong password fails the connection itself, before any bean is reached.
            assertThrows(SecurityException.class, () -> connect(registryPort, "ops", "wrong"));
        }
        finally
        {
            manager.unRegisterAllMBeans();
            manager.stop();
            statsTimer.cancel();
        }
    }
}
