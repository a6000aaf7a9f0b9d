package com.nornemex.legacydatasrc.monitoring.jmx.mbeans;

import javax.management.Attribute;
import javax.management.AttributeChangeNotification;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.DynamicMBean;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanNotificationInfo;
import javax.management.NotificationBroadcasterSupport;
import javax.management.ReflectionException;

/**
 * A read-only DynamicMBean: subclasses give the MBeanInfo and the value of each attribute.
 *
 * @deprecated Not intended for public usage.
 */
@Deprecated
public abstract class SimpleDynamicMBean extends NotificationBroadcasterSupport implements DynamicMBean {

    private MBeanInfo mBeanInfo;

    /**
     * Get the value of an attribute that the MBeanInfo names.
     *
     * @param attributeName the attribute name
     * @return the value
     */
    public abstract Object getValue(String attributeName);

    /**
     * @param mBeanInfo the description of this MBean
     */
    protected void setMBeanInfo(MBeanInfo mBeanInfo) {
        this.mBeanInfo = mBeanInfo;
    }

    /**
     * @return the notification info for {@link AttributeChangeNotification}s
     */
    protected MBeanNotificationInfo createAttributeChangeNotificationInfo() {
        return new MBeanNotificationInfo(new String[]{AttributeChangeNotification.ATTRIBUTE_CHANGE},
                AttributeChangeNotification.class.getName(), "An attribute of this MBean has changed");
    }

    @Override
    public MBeanInfo getMBeanInfo() {
        return mBeanInfo;
    }

    @Override
    public MBeanNotificationInfo[] getNotificationInfo() {
        return mBeanInfo.getNotifications();
    }

    @Override
    public Object getAttribute(String attribute) throws AttributeNotFoundException {
        for (MBeanAttributeInfo info : mBeanInfo.getAttributes()) {
            if (info.getName().equals(attribute)) {
                return getValue(attribute);
            }
        }
        throw new AttributeNotFoundException(attribute);
    }

    @Override
    public AttributeList getAttributes(String[] attributes) {
        AttributeList result = new AttributeList();
        for (String attribute : attributes) {
            try {
                result.add(new Attribute(attribute, getAttribute(attribute)));
            } catch (AttributeNotFoundException e) {
                // unknown names are left out of the list
            }
        }
        return result;
    }

    @Override
    public void setAttribute(Attribute attribute) throws AttributeNotFoundException {
        throw new AttributeNotFoundException("Attribute is read-only: " + attribute.getName());
    }

    @Override
    public AttributeList setAttributes(AttributeList attributes) {
        return new AttributeList();
    }

    @Override
    public Object invoke(String actionName, Object[] params, String[] signature) throws MBeanException, ReflectionException {
        throw new ReflectionException(new NoSuchMethodException(actionName));
    }
}
