package com.nornemex.management.jmx.relations.links;

import javax.management.ObjectName;

/**
 * An <code>ObjectNameLink</code> that also names an MBean helping to describe the link.
 */
public interface ComplexObjectNameLink extends ObjectNameLink {

    /**
     * @return the name of the helper MBean
     */
    ObjectName getHelperObjectName();

}
