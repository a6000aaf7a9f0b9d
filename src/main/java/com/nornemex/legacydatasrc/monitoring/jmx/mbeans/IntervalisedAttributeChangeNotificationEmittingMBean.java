package com.nornemex.legacydatasrc.monitoring.jmx.mbeans;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import javax.management.AttributeChangeNotification;
import javax.management.MBeanAttributeInfo;

/**
 * Once a second, compares each attribute with the value seen before and sends an
 * {@link AttributeChangeNotification} for each one that has changed.
 *
 * @deprecated Not intended for public usage.
 */
@Deprecated
public abstract class IntervalisedAttributeChangeNotificationEmittingMBean extends SimpleDynamicMBean {

    private static final long INTERVAL = 1000;

    private final Map<String, Object> lastValues = new HashMap<String, Object>();
    private long sequenceNumber;

    /**
     * @param timer the shared timer on which the attributes are compared
     */
    protected IntervalisedAttributeChangeNotificationEmittingMBean(Timer timer) {
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                emitChanges();
            }
        }, INTERVAL, INTERVAL);
    }

    private void emitChanges() {
        for (MBeanAttributeInfo info : getMBeanInfo().getAttributes()) {
            String name = info.getName();
            Object newValue = getValue(name);
            boolean seen = lastValues.containsKey(name);
            Object oldValue = lastValues.put(name, newValue);
            if (seen && !Objects.equals(oldValue, newValue)) {
                sendNotification(new AttributeChangeNotification(this, ++sequenceNumber, System.currentTimeMillis(),
                        name + " changed", name, info.getType(), oldValue, newValue));
            }
        }
    }
}
