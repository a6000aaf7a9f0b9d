/*
 * Describes one exposed attribute: its getter, setter and description, or a related object
 * returned as its value.
 */
package com.nornemex.management.jmx;

import java.lang.reflect.Method;

interface MBeanAttribute {
    String getDescription();

    void setDescription(String description);

    Method getGetter();

    Method getSetter();

    void setGetter(Method getter);

    void setSetter(Method setter);

    Object getRelation();
}
