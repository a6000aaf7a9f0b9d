/*
 * Registers annotated plain objects through MBeanServerManager and checks, through the
 * MBeanServer, that their attributes read and their operations invoke. It also checks that a
 * many-relation between two beans shows both as an attribute and in a client RelationSet that
 * follows notifications. Each bean's key, attribute and operation come from the JMXBean
 * annotations. The manager prefixes the key's domain with the name given to the factory.
 */
package com.nornemex.management.jmx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nornemex.management.jmx.JMXBeanOperation.IMPACT_TYPES;
import com.nornemex.management.jmx.relations.RelationSet;
import com.nornemex.management.jmx.relations.links.ObjectNameLinkImpl;

import java.util.Set;
import java.util.logging.Logger;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;

import org.junit.jupiter.api.Test;

class MBeanServerManagerImplTest
{
    /**
     * A counter exposed only through annotations; getKey supplies its object name before the
     * domain is prefixed.
     */
    @JMXBean(description = "A sample counter")
    public static class Counter
    {
        private final String name;
        private long count;

        Counter(String name)
        {
            this.name = name;
        }

        @JMXBeanKey
        public String getKey()
        {
            // The domain receives the factory's prefix, so test:name=parent registers under the
            // prefixed name used below.
            return "test:name=" + name;
        }

        @JMXBeanAttribute(description = "The current count")
        public long getCount()
        {
            return count;
        }

        @JMXBeanOperation(description = "Adds to the count", impactType = IMPACT_TYPES.ACTION)
        public long add(@JMXBeanParameter(name = "delta") long delta)
        {
            count += delta;
            return count;
        }
    }

    @Test
    void registeredBeanIsReadInvokedAndRelatedThroughTheServer() throws Exception
    {
        MBeanServer server = MBeanServerFactory.newMBeanServer();
        MBeanServerManager manager = MBeanServerManagerFactory.newInstance(server, "nornemex", Logger.getLogger("test"));
        Counter parent = new Counter("parent");
        Counter child = new Counter("child");
        manager.registerMBean(parent);
        manager.registerMBean(child);
        ObjectName parentName = new ObjectName("nornemex.test:name=parent");
        ObjectName childName = new ObjectName("nornemex.test:name=child");

        // The parameter is matched by the signature type name "long", and the call returns the new
        // count 7, which then reads back through the attribute named count.
        assertEquals(7L, server.invoke(parentName, "add", new Object[] { 7L }, new String[] { "long" }));
        assertEquals(7L, server.getAttribute(parentName, "count"));

        // A client-side mirror of the relation set follows the parent's notifications.
        RelationSet mirror = new RelationSet(parentName, "children");
        // The listener is added before the relation exists, so the mirror sees the notifications
        // for creating it and for each change.
        server.addNotificationListener(parentName, mirror.getNotificationListener(), mirror.getNotificationFilter(), null);
        // The relation has to be created on the parent before links can be added to it.
        manager.createMBeanManyRelation("children", "The child counters", parent);
        manager.addMBeanManyRelation("children", parent, child);

        Set<?> expected = Set.of(new ObjectNameLinkImpl(childName, childName.toString()));
        // Set.copyOf compares by elements only, whatever Set type the server returns.
        assertEquals(expected, Set.copyOf((Set<?>) server.getAttribute(parentName, "children")));
        assertEquals(expected, Set.copyOf(mirror));

        manager.removeMBeanManyRelation("children", parent, child);
        assertTrue(((Set<?>) server.getAttribute(parentName, "children")).isEmpty());
        assertTrue(mirror.isEmpty());
    }
}
