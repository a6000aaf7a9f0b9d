/*
 * Exposes JVM and host facts as read-only MBean attributes. The constructor registers each
 * attribute through add, which pairs its MBeanAttributeInfo with a Supplier under the same name,
 * and then builds the MBeanInfo from the collected infos. getValue runs the supplier on every
 * read, so each value is current rather than a snapshot. The superclass getAttribute checks a name
 * against the MBeanInfo before it calls getValue.
 */
package com.nornemex.legacydatasrc.monitoring.jmx.mbeans;

import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;

/**
 * Information about the JVM and the host, since the JMX connector serves a private MBeanServer without
 * the platform MBeans.
 *
 * @deprecated Not intended for public usage.
 */
@Deprecated
public class SystemMBean extends SimpleDynamicMBean {

    /**
     * Kept in step with values: each name added here also has a supplier there.
     */
    private final List<MBeanAttributeInfo> attributes = new ArrayList<MBeanAttributeInfo>();
    private final Map<String, Supplier<Object>> values = new HashMap<String, Supplier<Object>>();

    /**
     * Initialize a new <code>SystemMBean</code> instance.
     */
    public SystemMBean() {
        final Runtime runtime = Runtime.getRuntime();
        final RuntimeMXBean runtimeMXBean = ManagementFactory.getRuntimeMXBean();
        add("java-version", String.class, "Java version", () -> System.getProperty("java.version"));
        add("java-vendor", String.class, "Java vendor", () -> System.getProperty("java.vendor"));
        add("os-name", String.class, "Operating system name", () -> System.getProperty("os.name"));
        add("os-arch", String.class, "Operating system architecture", () -> System.getProperty("os.arch"));
        add("os-version", String.class, "Operating system version", () -> System.getProperty("os.version"));
        add("available-processors", Integer.class, "Available processors", runtime::availableProcessors);
        // Used heap is total minus free; for example, 512 MiB total and 200 MiB free gives 312
        // MiB, reported in bytes.
        add("heap-used", Long.class, "Heap used in bytes", () -> runtime.totalMemory() - runtime.freeMemory());
        add("heap-max", Long.class, "Maximum heap in bytes", runtime::maxMemory);
        add("uptime", Long.class, "JVM uptime in milliseconds", runtimeMXBean::getUptime);
        add("start-time", Date.class, "JVM start time", () -> new Date(runtimeMXBean.getStartTime()));
        add("thread-count", Integer.class, "Live threads", () -> ManagementFactory.getThreadMXBean().getThreadCount());
        add("host-name", String.class, "Host name", SystemMBean::getHostName);
        add("pid", Long.class, "Process id", () -> ProcessHandle.current().pid());
        // Must come after every add call, because the array is copied from the list here; an
        // attribute added later would not appear in the MBeanInfo.
        setMBeanInfo(new MBeanInfo(getClass().getName(), "System information MBean",
                attributes.toArray(new MBeanAttributeInfo[0]), null, null, null));
    }

    private void add(String name, Class<?> type, String description, Supplier<Object> value) {
        // The flags mark the attribute readable, not writable, and not an is-getter.
        attributes.add(new MBeanAttributeInfo(name, type.getName(), description, true, false, false));
        values.put(name, value);
    }

    private static String getHostName() {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            // A failed lookup gives this text, so reading the attribute does not throw.
            return "unknown";
        }
    }

    @Override
    public Object getValue(String attributeName) {
        // Names reach here only after getAttribute has matched them in the MBeanInfo, whose names
        // are the keys of this map.
        return values.get(attributeName).get();
    }
}
