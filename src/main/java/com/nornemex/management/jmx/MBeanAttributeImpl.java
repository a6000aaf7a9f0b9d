/*
 * Stores the reflected getter and setter of one bean attribute plus its description; the wrapper
 * creates it empty and sets one method at a time as it scans each annotated get, is or set method.
 */
package com.nornemex.management.jmx;

import java.lang.reflect.Method;

class MBeanAttributeImpl implements MBeanAttribute {

    private Method getter;
    private Method setter;
    private String description;

    public MBeanAttributeImpl(Method getter, Method setter, String description) {
        this.getter = getter;
        this.setter = setter;
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Method getGetter() {
        return getter;
    }

    public Method getSetter() {
        return setter;
    }

    public void setGetter(Method method) {
        this.getter = method;

    }

    public void setSetter(Method method) {
        this.setter = method;
    }

    @Override
    public Object getRelation()
    {
        // A null relation makes the wrapper's getAttribute invoke the getter instead.
        return null;
    }

}
