/*
 * Implements the manager interface with methods that do nothing, so callers can use it with no
 * MBeanServer: nothing is registered, no notification is sent and no listener is kept.
 */
package com.nornemex.management.jmx;

public class MBeanServerManagerNullImpl implements MBeanServerManager {

    /**
     * Package-private, so instances can only be created from inside this package.
     */
    MBeanServerManagerNullImpl() {
    }

    public void addMBeanManyRelation(String attributeName, Object parentObject, Object childObject) {
    }

    public void createMBeanOneRelation(String attributeName, String description,
                                       Object parentObject, Object childObject) {
    }

    public void createMBeanManyRelation(String attributeName, String description,
                                        Object parentObject) {
    }

    public void notifyLongAttributeChanged(String attributeName, Long delta) {
    }

    public void registerLongAttributeChangedListener(String attributeName, LongAttributeListener longAttributeListener) {
    }

    public void notifyMBeanAttributeChanged(
            String attributeName,
            Object object,
            Object oldValue,
            Object newValue) {
    }

    public void registerMBean(Object object) {
    }

    public void removeMBeanManyRelation(String attributeName, Object parentObject, Object childObject) {
    }

    public void unregisterMBean(Object object) {
    }
}
