/*
 * Adapts a Monitorable to a dynamic MBean. The constructor fixes the attribute names, types and
 * operations in the MBeanInfo once. getValue reads live values through the Monitorable on each
 * call, and invoke forwards to its Invokable. The timer given to the superclass compares these
 * values each second to send change notifications.
 */
package com.nornemex.legacydatasrc.monitoring.jmx.mbeans;

import com.nornemex.legacydatasrc.monitoring.Invokable;
import com.nornemex.legacydatasrc.monitoring.Monitorable;
import com.nornemex.legacydatasrc.monitoring.MonitorableAttribute;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanNotificationInfo;
import javax.management.MBeanOperationInfo;
import javax.management.ReflectionException;

/**
 * Exposes a {@link Monitorable}: one attribute per MonitorableAttribute, sorted by name, and the
 * operations of its Invokable.
 *
 * @deprecated Not intended for public usage.
 */
@Deprecated
public class MonitorableWrappingMBean extends IntervalisedAttributeChangeNotificationEmittingMBean {

    private final Monitorable monitorable;

    /**
     * @param monitorable the Monitorable to expose
     * @param timer the shared timer for the attribute-change notifications
     */
    public MonitorableWrappingMBean(Monitorable monitorable, Timer timer) {
        super(timer);
        this.monitorable = monitorable;

        // The attributes are copied so that sorting does not touch the Monitorable's collection.
        // Sorting by name gives JMX clients a stable order, for example "bytesIn" before
        // "bytesOut".
        List<MonitorableAttribute> monitorableAttributes = new ArrayList<MonitorableAttribute>(monitorable.getMonitorableAttributes());
        monitorableAttributes.sort(Comparator.comparing(MonitorableAttribute::getName));
        MBeanAttributeInfo[] attributes = new MBeanAttributeInfo[monitorableAttributes.size()];
        for (int i = 0; i < attributes.length; i++) {
            MonitorableAttribute attribute = monitorableAttributes.get(i);
            // The last argument, false, means no attribute is presented as an "is" getter.
            attributes[i] = new MBeanAttributeInfo(attribute.getName(), attribute.getType(), attribute.getDescription(),
                    attribute.isReadable(), attribute.isWritable(), false);
        }
        // This works because InvokableOperation extends MBeanOperationInfo; no operations give an
        // empty array.
        MBeanOperationInfo[] operations = monitorable.getOperations().toArray(new MBeanOperationInfo[0]);
        MBeanNotificationInfo[] notifications = {createAttributeChangeNotificationInfo()};
        setMBeanInfo(new MBeanInfo(getClass().getName(), monitorable.getMonitorableName(), attributes, null, operations, notifications));
    }

    @Override
    public Object getValue(String attributeName) {
        MonitorableAttribute attribute = monitorable.getMonitorableAttribute(attributeName);
        // An unknown name gives null instead of an exception.
        return attribute == null ? null : attribute.getValue();
    }

    @Override
    public Object invoke(String actionName, Object[] params, String[] signature) throws MBeanException, ReflectionException {
        Invokable invokable = monitorable.getInvokable();
        if (invokable == null) {
            // Without an Invokable, the call is left to SimpleDynamicMBean's own handling.
            return super.invoke(actionName, params, signature);
        }
        try {
            return invokable.invoke(actionName, params, signature);
        } catch (NoSuchMethodException e) {
            // An unknown operation is reported in the JMX form, a ReflectionException wrapping the
            // cause.
            throw new ReflectionException(e);
        }
    }
}
