/*
 * Holds an immutable pairing of an MBean object name with a link name. The constructor rejects
 * null for either value, so equality, hashing and display can dereference both fields without
 * checks.
 */
package com.nornemex.management.jmx.relations.links;

import java.io.Serializable;

import javax.management.ObjectName;

/**
 * Default implementation of <code>ObjectNameLink</code>.
 */
public class ObjectNameLinkImpl implements ObjectNameLink, Serializable {

    private static final long serialVersionUID = 57375342757894237L;

    private final ObjectName objectName;
    private final String linkName;

    public ObjectNameLinkImpl(final ObjectName objectName, final String linkName) {
        if (objectName == null) {
            throw new IllegalArgumentException(getClass().getName() + ": objectName argument cannot be null");
        }
        if (linkName == null) {
            throw new IllegalArgumentException(getClass().getName() + ": linkName argument cannot be null");
        }
        this.objectName = objectName;
        this.linkName = linkName;
    }

    @Override
    public ObjectName getObjectName() {
        return objectName;
    }

    @Override
    public String getLinkName() {
        return linkName;
    }

    /**
     * Two links are equal only when both the object name and the link name match; the instanceof
     * test also accepts subclass instances.
     */
    @Override
    public boolean equals(final Object object) {
        boolean equal = false;
        if (object == this) {
            equal = true;
        } else if (object instanceof ObjectNameLinkImpl) {
            final ObjectNameLinkImpl objectNameLink = (ObjectNameLinkImpl) object;
            equal = objectName.equals(objectNameLink.objectName) && linkName.equals(objectNameLink.linkName);
        }
        return equal;
    }

    @Override
    public int hashCode() {
        // The hash is the sum of the two field hashes, so links that are equal under equals always
        // share a hash code.
        return objectName.hashCode() + linkName.hashCode();
    }

    @Override
    public String toString() {
        // Only the link name is shown, so links to different MBeans that share a link name print
        // identically.
        return linkName;
    }

}
