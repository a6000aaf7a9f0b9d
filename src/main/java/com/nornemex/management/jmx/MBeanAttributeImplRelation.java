/*
 * Holds an object linked to a bean by addRelationshipAttribute; getAttribute returns it directly,
 * and the description stays empty.
 */
package com.nornemex.management.jmx;

import java.lang.reflect.Method;

class MBeanAttributeImplRelation implements MBeanAttribute {

    private Object relation;

    public MBeanAttributeImplRelation(Object object) {
        this.relation = object;
    }

    @Override
    public Object getRelation()
    {
        return relation;
    }

    @Override
    public String getDescription()
    {
        return "";
    }

    @Override
    public void setDescription(String description)
    {
    }

    @Override
    public Method getGetter()
    {
        return null;
    }

    @Override
    public Method getSetter()
    {
        // setAttribute invokes this setter, so the null leads to an AttributeNotFoundException.
        return null;
    }

    @Override
    public void setGetter(Method method)
    {
    }

    @Override
    public void setSetter(Method method)
    {
    }

}
