/*
 * Loads two beans into a fresh MBeanServer through the class names listed in the MBEANS_PROPERTY
 * system property. Annotated is described by JMXBean annotations and named by its @JMXBeanKey
 * getter. Plain is a standard MBean that gets its interface from the PlainMBean naming convention
 * and its name from preRegister.
 */
package com.nornemex.datasrc.monitoring.jmx;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.nornemex.management.jmx.JMXBean;
import com.nornemex.management.jmx.JMXBeanAttribute;
import com.nornemex.management.jmx.JMXBeanKey;

import javax.management.MBeanRegistration;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;

import org.junit.jupiter.api.Test;

class MBeanLoaderTest
{
    @JMXBean(description = "An annotated bean")
    public static class Annotated
    {
        @JMXBeanKey
        public String getKey()
        {
            return "test:type=Annotated";
        }

        @JMXBeanAttribute(description = "A fixed value")
        public String getValue()
        {
            return "annotated";
        }
    }

    public interface PlainMBean
    {
        String getValue();
    }

    public static class Plain implements PlainMBean, MBeanRegistration
    {
        public String getValue()
        {
            return "plain";
        }

        /**
         * Under the MBeanRegistration contract, the name returned here is the one the server
         * registers the bean under.
         */
        public ObjectName preRegister(MBeanServer server, ObjectName name) throws Exception
        {
            return new ObjectName("test:type=Plain");
        }

        public void postRegister(Boolean registrationDone) { }

        public void preDeregister() { }

        public void postDeregister() { }
    }

    @Test
    void registersTheAnnotatedAndTheStandardBeansNamedInTheProperty() throws Exception
    {
        MBeanServer server = MBeanServerFactory.newMBeanServer();
        // The class names are separated by a comma and a space, and both beans must still be
        // loaded.
        System.setProperty(MBeanLoader.MBEANS_PROPERTY, Annotated.class.getName() + ", " + Plain.class.getName());
        try
        {
            MBeanLoader.loadConfiguredBeans(server);
        }
        finally
        {
            // Cleared in finally so that the property does not reach other tests running in the
            // same JVM.
            System.clearProperty(MBeanLoader.MBEANS_PROPERTY);
        }
        assertEquals("annotated", server.getAttribute(new ObjectName("test:type=Annotated"), "value"));
        // The annotated getter is exposed as the attribute "value", while the standard MBean takes
        // its attribute name "Value" from the getter.
        assertEquals("plain", server.getAttribute(new ObjectName("test:type=Plain"), "Value"));
    }
}
