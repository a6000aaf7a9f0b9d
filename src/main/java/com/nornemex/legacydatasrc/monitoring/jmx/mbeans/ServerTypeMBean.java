package com.nornemex.legacydatasrc.monitoring.jmx.mbeans;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;

/**
 * Tells a JMX client the type of this server and the root of the names of its other MBeans.
 *
 * @deprecated Not intended for public usage.
 */
@Deprecated
public class ServerTypeMBean extends SimpleDynamicMBean {

    private static final String ROOT = "root";
    private static final String SERVER_TYPE = "server-type";

    private final String root;
    private final String serverType;

    /**
     * @param root the root of the MBean names, the application name
     * @param serverType the server type, e.g. "javadatasrc"
     */
    public ServerTypeMBean(String root, String serverType) {
        this.root = root;
        this.serverType = serverType;
        MBeanAttributeInfo[] attributes = {
                new MBeanAttributeInfo(ROOT, String.class.getName(), "Root of the MBean names", true, false, false),
                new MBeanAttributeInfo(SERVER_TYPE, String.class.getName(), "Server type", true, false, false)};
        setMBeanInfo(new MBeanInfo(getClass().getName(), "Server type MBean", attributes, null, null, null));
    }

    @Override
    public Object getValue(String attributeName) {
        return ROOT.equals(attributeName) ? root : serverType;
    }
}
