/*
 * Describes one subscription that joins a cached object to a session, seen from either end as
 * chosen by linkFromSession. When the flag is true, the link points at the cached object's MBean
 * and is labelled with the cached object string; otherwise it points at the session MBean and is
 * labelled with the session id. The subscription id and name are appended to either label. The
 * helper object name is returned unchanged in both directions. Every reference field must be
 * non-null, so equals, hashCode and getLinkName dereference them without checks.
 */
package com.nornemex.management.jmx.relations.links;

import java.io.Serializable;

import javax.management.ObjectName;

/**
 * Implementation of a link between a cached object and a session via a subscription.
 */
public class SubscriptionLink implements ComplexObjectNameLink, Serializable {

    private static final long serialVersionUID = 17539481451876L;

    /**
     * Selects which end of the subscription getObjectName and getLinkName report: true targets the
     * cached object, false targets the session.
     */
    private final boolean linkFromSession;
    private final ObjectName cachedObjectObjectName;
    private final ObjectName sessionObjectName;
    private final ObjectName helperObjectName;
    private final String cachedObject;
    private final String sessionId;
    private final String subscriptionId;
    private final String subscriptionName;

    /**
     * linkFromSession is not checked, but every other argument throws IllegalArgumentException
     * when null. The checks run in parameter order, so the message names the first null argument
     * in the list.
     */
    public SubscriptionLink(final boolean linkFromSession,
                            final ObjectName cachedObjectObjectName,
                            final ObjectName sessionObjectName,
                            final ObjectName helperObjectName,
                            final String cachedObject,
                            final String sessionId,
                            final String subscriptionId,
                            final String subscriptionName) {

        if (cachedObjectObjectName == null) {
            throw new IllegalArgumentException("SubscriptionLink: cachedObjectObjectName argument cannot be null");
        }

        if (sessionObjectName == null) {
            throw new IllegalArgumentException("SubscriptionLink: sessionObjectName argument cannot be null");
        }

        if (helperObjectName == null) {
            throw new IllegalArgumentException("SubscriptionLink: helperObjectName argument cannot be null");
        }

        if (cachedObject == null) {
            throw new IllegalArgumentException("SubscriptionLink: cachedObject argument cannot be null");
        }

        if (sessionId == null) {
            throw new IllegalArgumentException("SubscriptionLink: sessionId argument cannot be null");
        }

        if (subscriptionId == null) {
            throw new IllegalArgumentException("SubscriptionLink: subscriptionId argument cannot be null");
        }

        if (subscriptionName == null) {
            throw new IllegalArgumentException("SubscriptionLink: subscriptionName argument cannot be null");
        }

        this.linkFromSession = linkFromSession;
        this.cachedObjectObjectName = cachedObjectObjectName;
        this.sessionObjectName = sessionObjectName;
        this.helperObjectName = helperObjectName;
        this.cachedObject = cachedObject;
        this.sessionId = sessionId;
        this.subscriptionId = subscriptionId;
        this.subscriptionName = subscriptionName;

    }

    @Override
    public ObjectName getObjectName() {
        // When linkFromSession is true the result is the cached object's MBean, otherwise the
        // session MBean; the helper name is never returned here.
        return linkFromSession ? cachedObjectObjectName : sessionObjectName;
    }

    @Override
    public String getLinkName() {
        // With linkFromSession true, cachedObject "A", subscriptionId "7" and subscriptionName
        // "prices", the label is "A (7 prices)"; with the flag false, the session id takes the
        // place of "A".
        return (linkFromSession ? cachedObject : sessionId) + " (" + subscriptionId + " " + subscriptionName + ")";
    }

    public ObjectName getCachedObjectObjectName() {
        return cachedObjectObjectName;
    }

    public ObjectName getSessionObjectName() {
        return sessionObjectName;
    }

    @Override
    public ObjectName getHelperObjectName() {
        return helperObjectName;
    }

    public String getCachedObject() {
        return cachedObject;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getSubscriptionId() {
        return subscriptionId;
    }

    public String getSubscriptionName() {
        return subscriptionName;
    }

    @Override
    public boolean equals(final Object object) {

        boolean equal = false;

        if (object == this) {
            equal = true;
        } else if (object instanceof SubscriptionLink) {
            final SubscriptionLink subscriptionLink = (SubscriptionLink) object;
            // All eight fields must match, including the direction flag, so the two views of the
            // same subscription are not equal to each other.
            equal = linkFromSession == subscriptionLink.linkFromSession &&
                    cachedObjectObjectName.equals(subscriptionLink.cachedObjectObjectName) &&
                    sessionObjectName.equals(subscriptionLink.sessionObjectName) &&
                    helperObjectName.equals(subscriptionLink.helperObjectName) &&
                    cachedObject.equals(subscriptionLink.cachedObject) &&
                    sessionId.equals(subscriptionLink.sessionId) &&
                    subscriptionId.equals(subscriptionLink.subscriptionId) &&
                    subscriptionName.equals(subscriptionLink.subscriptionName);
        }

        return equal;

    }

    @Override
    public int hashCode() {
        // A different constant is added for each direction so the two views of one subscription
        // hash apart. The other fields are summed, matching exactly the fields that equals
        // compares.
        return (linkFromSession ? 17 : 91) +
                cachedObjectObjectName.hashCode() +
                sessionObjectName.hashCode() +
                helperObjectName.hashCode() +
                cachedObject.hashCode() +
                sessionId.hashCode() +
                subscriptionId.hashCode() +
                subscriptionName.hashCode();
    }

    @Override
    public String toString() {
        // Uses the same direction-dependent label as getLinkName.
        return getLinkName();
    }

}
