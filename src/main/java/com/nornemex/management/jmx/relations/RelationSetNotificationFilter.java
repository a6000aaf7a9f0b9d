package com.nornemex.management.jmx.relations;

import javax.management.Notification;
import javax.management.NotificationFilter;
import javax.management.ObjectName;

/**
 * <p>
 * <code>RelationSetNotificationFilter</code> filters the notifications sent from an MBean to a
 * <code>RelationSetNotificationListener</code>. This class is responsible for filtering notifications to ensure only
 * notifications related to updates in the contents of a relationship are passed to a listener. It accepts
 * notifications that have the given object name as the source, the given attribute name as the attribute, and
 * that are also either for elements added to the set or elements removed from the set.
 * The filter checks for add and remove notifications separately.
 * </p><p>
 * Instances of this class are referenced when registering notifications with
 * <code>MBeanServer.addNotificationListener(..)</code>as an
 * instance of <code>javax.management.NotificationFilter</code>
 * </p>
 */
public class RelationSetNotificationFilter implements NotificationFilter {

    /**
     * There is no explicit Serializable here because NotificationFilter already extends
     * Serializable. Changing this value stops older serialized filters from being read.
     */
    private static final long serialVersionUID = -15648456131681445L;

    // name to use in filter checks as the source of the notifications
    private final ObjectName sourceObjectName;

    // name of the attribute in the source to filter for
    private final String attributeName;

    // flag to determine whether to filter for elements being added to the set
    private final boolean notifyOfAddedElements;

    // flag to determine whether to filter for elements being removed from the set
    private final boolean notifyOfRemovedElements;

    //--------------------------------------------------------------------------------------------------------------

    /**
     * Creates a new instance of the class.
     * @param sourceObjectName the name to filter to identify the source of the notifications
     * @param attributeName the name of the attribute to filter
     * @param notifyOfAddedElements whether the filter should notify if an element is added to the set
     * @param notifyOfRemovedElements whether the filter should notify if an element is removed from the set
     */
    public RelationSetNotificationFilter(final ObjectName sourceObjectName,
                                         final String attributeName,
                                         final boolean notifyOfAddedElements,
                                         final boolean notifyOfRemovedElements) {

        // Both names are dereferenced unguarded in isNotificationEnabled, equals and hashCode.
        if (sourceObjectName == null) {
            throw new IllegalArgumentException(getClass().getName() + ": sourceObjectName argument cannot be null");
        }

        if (attributeName == null) {
            throw new IllegalArgumentException(getClass().getName() + ": attributeName argument cannot be null");
        }

        this.sourceObjectName = sourceObjectName;
        this.attributeName = attributeName;
        this.notifyOfAddedElements = notifyOfAddedElements;
        this.notifyOfRemovedElements = notifyOfRemovedElements;

    }

    //--------------------------------------------------------------------------------------------------------------

    // methods to implement the NotificationFilter interface

    /**
     * Determines whether a notification should be passed to the listener the filter is associated with.
     * @param notification the notification to check for filtering
     * @return <code>true</code> only if the notification is of the right instance, has the right attribute and source,
     * and corresponds to an element being added or removed from a set.
     */
    @Override
    public boolean isNotificationEnabled(final Notification notification) {

        boolean bEnabled = false;

        // check the notification is an instance of RelationSetNotification
        if (notification instanceof RelationSetNotification) {

            // check the source objectName matches
            if (sourceObjectName.equals(notification.getSource())) {

                // check the attribute name matches
                final RelationSetNotification relationshipSetNotification = (RelationSetNotification) notification;
                // The constants are on the left of equals, so a null type simply yields false. If
                // both flags are false, nothing ever passes. For example, with added true and
                // removed false, only ELEMENT_ADDED notifications pass.
                bEnabled = (attributeName.equals(relationshipSetNotification.getAttributeName())) &&
                           ((notifyOfAddedElements && RelationSetNotification.ELEMENT_ADDED.equals(relationshipSetNotification.getType())) ||
                            (notifyOfRemovedElements && RelationSetNotification.ELEMENT_REMOVED.equals(relationshipSetNotification.getType())));

            }

        }

        return bEnabled;

    }

    //--------------------------------------------------------------------------------------------------------------

    // overriden methods from base class

    /**
     * Returns whether the given object is a filter with the same source, attribute and notification flags.
     * @param object the object to compare with
     * @return <code>true</code> if the object is this filter or an equivalent one; <code>false</code> otherwise,
     * including when the object is null.
     */
    @Override
    public boolean equals(final Object object) {

        // assume the objects do not match unless proven otherwise
        boolean bEqual = false;

        // match if both refer to the same object
        if (this == object) {
            bEqual = true;
        } else if (object instanceof RelationSetNotificationFilter) {
            RelationSetNotificationFilter sentFilter = (RelationSetNotificationFilter) object;
            // All four fields are compared, so filters that differ only in their flags are not
            // equal.
            bEqual = sourceObjectName.equals(sentFilter.sourceObjectName) &&
                     attributeName.equals(sentFilter.attributeName) &&
                     notifyOfAddedElements == sentFilter.notifyOfAddedElements &&
                     notifyOfRemovedElements == sentFilter.notifyOfRemovedElements;
        }

        return bEqual;

    }

    /**
     * Returns the hash code for the object.
     * The hash code is the sum of the hash codes of the source object name and the attribute name, plus fixed
     * offsets for each of the notification flags that is set.
     * @return the hash code for this object
     */
    @Override
    public int hashCode() {
        // The flag offsets keep the four flag combinations apart for the same names: base,
        // base+37, base+97 and base+134. Overflow wraps silently and does not affect correctness.
        int hashCode = sourceObjectName.hashCode() + attributeName.hashCode();
        if (notifyOfAddedElements) {
            hashCode += 37;
        }
        if (notifyOfRemovedElements) {
            hashCode += 97;
        }
        return hashCode;
    }

}
