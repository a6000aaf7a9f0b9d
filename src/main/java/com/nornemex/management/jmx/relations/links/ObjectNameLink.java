package com.nornemex.management.jmx.relations.links;

import java.io.Serializable;

import javax.management.ObjectName;

/**
 * A named link to another MBean, held as a relation value and sent to remote clients.
 */
public interface ObjectNameLink extends Serializable {

    /**
     * @return the name of the MBean the link points at
     */
    ObjectName getObjectName();

    /**
     * @return the name shown for the link
     */
    String getLinkName();

}
