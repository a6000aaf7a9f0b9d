/*
 * Starts a LegacyPair whose provider configuration turns on JMX with an RMI registry port, two
 * monitoring users and a role rule. The test then connects as each user and checks the per-peer
 * MBean names, counters driven by requestAndUpdate, which roles may call operations, and rejection
 * of a wrong password.
 */
package com.nornemex.legacydatasrc;

import static com.nornemex.legacydatasrc.monitoring.jmx.JMXManagerTest.connect;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Set;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;

import org.junit.jupiter.api.Test;

/**
 * JMX turned on from a text configuration: rmi-registry-port, rmi-client-port, add-monuser and
 * add-mon-roles on a provider with two peers.
 */
class JmxConfigurationTest
{
    @Test
    void aClientSeesOnePeerStatsMBeanPerPeerWhoseCountersMoveAsPacketsFlow() throws Exception
    {
        // Both the registry and the client port come from freePort, so parallel runs do not
        // collide on fixed numbers.
        int registryPort = LegacyPair.freePort();
        // admin gets a plain pass and ops a secure-pass digest. The add-mon-roles block ties
        // reset-counters on beans matching .server.peerstats: to the admin role, which the ops
        // denial below depends on.
        String jmx = "application-name prov\nrmi-registry-port " + registryPort + "\nrmi-client-port " + LegacyPair.freePort() + "\n"
                + "add-monuser\nuser admin\npass secret\nroles admin\nend-monuser\n"
                + "add-monuser\nuser ops\nsecure-pass {SHA}5en6G6MezRroT3XKqkdPOmY/BfQ=\nroles ops\nend-monuser\n"
                + "add-mon-roles\nbeanname .server.peerstats:\noperation reset-counters admin\nend-mon-roles\n";
        // The peer lines close the pair's peer block and open a second peer, which the pair's
        // end-peer closes.
        try (LegacyPair pair = new LegacyPair(jmx, "", "end-peer\nadd-peer\nremote-id 3\n", "").start())
        {
            // MBean names start with the application name prov, and identifier 0 is the first
            // peer.
            ObjectName peer0 = new ObjectName("prov.server.peerstats:identifier=0");
            try (JMXConnector admin = connect(registryPort, "admin", "secret"); JMXConnector ops = connect(registryPort, "ops", "secret"))
            {
                MBeanServerConnection asAdmin = admin.getMBeanServerConnection();
                // Two peers give identifiers 0 and 1, plus one global bean.
                assertEquals(Set.of(peer0, new ObjectName("prov.server.peerstats:identifier=1"),
                                    new ObjectName("prov.server.peerstats:identifier=global")),
                             asAdmin.queryNames(new ObjectName("prov.server.peerstats:*"), null));
                assertEquals(0L, asAdmin.getAttribute(peer0, "requests-read-count"));

                // One request and one update raise peer 0's read and write counters and the global
                // write counter from 0 to 1.
                LegacyDataSourceTest.requestAndUpdate(pair);
                assertEquals(1L, asAdmin.getAttribute(peer0, "requests-read-count"));
                assertEquals(1L, asAdmin.getAttribute(peer0, "updates-written-count"));
                assertEquals(1L, asAdmin.getAttribute(new ObjectName("prov.server.peerstats:identifier=global"), "updates-written-count"));

                // ops lacks the admin role, so the operation is refused with SecurityException
                // while the same call as admin succeeds.
                assertThrows(SecurityException.class, () -> ops.getMBeanServerConnection().invoke(peer0, "reset-counters", null, null));
                assertEquals("0", asAdmin.invoke(peer0, "reset-counters", null, null));
                assertEquals(0L, asAdmin.getAttribute(peer0, "updates-written-count-since-reset"));
            }
            // A wrong password is refused when connecting, before any MBean call.
            assertThrows(SecurityException.class, () -> connect(registryPort, "admin", "wrong"));
        }
    }
}
