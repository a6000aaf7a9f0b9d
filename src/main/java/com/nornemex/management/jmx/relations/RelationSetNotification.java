package com.nornemex.management.jmx.relations;

import javax.management.Notification;

/**
 * Represents an update to a MBean that occurs and is sent through a subclass of
 * <code>javax.management.NotificationBroadcaster</code>.
 * Application writers should refer to this notification if they wish to keep track of updates to a <code>Set</code>
 * of relationships (a collection of MBeans (or other serialisable objects) with a tag associated with the reference).
 * Each notification refers to the addition or removal of one relation from the set as identified by the string
 * <code>attributeName</code> on a JMX Bean. For convenience, it carries the value of the affected element and the
 * type associated with it.
 */
public class RelationSetNotification extends Notification {

    /**
     * Changing this value stops previously serialized notifications from being deserialized.
     */
    private static final long serialVersionUID = 48903275666280432L;

    /**
     * Notification type generated when an element is added to a set.
     */
    public static final String ELEMENT_ADDED = "nornemex.relationset.element.added";

    /**
     * Notification type generated when an element is removed from a set.
     */
    public static final String ELEMENT_REMOVED = "nornemex.relationset.element.removed";

    // name of the attribute containing the set that was updated
    private final String attributeName;

    // value of the element affected by the update
    private final Object elementValue;

    // type associated with the element affected by the update
    private final String elementType;

    //--------------------------------------------------------------------------------------------------------------

    /**
     * Constructs a <code>RelationSetNotification</code> object.
     * @param notificationType the type of this notification
     * @param source the source object emitting this notification
     * @param sequenceNumber a notification identifier. Notifications sent from the same source with increasing
     * sequence numbers have increasing timestamps
     * @param message a description of this notification
     * @param attributeName the name of the attribute that has been updated
     * @param elementValue the value of the object affected by the update
     * @param elementType the type associated with the value of the element affected by the update
     */
    public RelationSetNotification(final NotificationType notificationType,
                                   final Object source,
                                   final long sequenceNumber,
                                   final String message,
                                   final String attributeName,
                                   final Object elementValue,
                                   final String elementType) {

        // The call to super must come first, so the type is checked through a static helper. A
        // null type therefore fails before any of the other arguments are checked.
        super(getType(notificationType), source, sequenceNumber, message);

        // The three values are rejected when null, so their getters never return null. Receivers
        // compare the attribute name with equals, and a null element value could not be stored in
        // the RelationSet without further checks.
        if (attributeName == null) {
            throw new IllegalArgumentException(getClass().getName() + ": attributeName argument cannot be null");
        }

        if (elementValue == null) {
            throw new IllegalArgumentException(getClass().getName() + ": elementValue argument cannot be null");
        }

        if (elementType == null) {
            throw new IllegalArgumentException(getClass().getName() + ": elementType argument cannot be null");
        }

        this.attributeName = attributeName;
        this.elementValue = elementValue;
        this.elementType = elementType;

    }

    /**
     * Gets the type of the notification from the given notification type.
     * @param notificationType the type of the notification
     * @return the type string associated with the notification type
     */
    private static String getType(final NotificationType notificationType) {
        // Without this check, the null would fail with a NullPointerException instead of the same
        // IllegalArgumentException used for the other arguments.
        if (notificationType == null) {
            throw new IllegalArgumentException(RelationSetNotification.class.getName() + ": type argument cannot be null");
        }
        return notificationType.getType();
    }

    //--------------------------------------------------------------------------------------------------------------

    // public methods

    /**
     * Returns the name of the attribute that has been updated.
     *
     * @return the name of the attribute that has been updated
     */
    public String getAttributeName() {
        return attributeName;
    }

    /**
     * Returns the value of the element affected by the update.
     *
     * @return the value of the element affected by the update
     */
    public Object getElementValue() {
        return elementValue;
    }

    /**
     * Returns the type of the element affected by the update.
     *
     * @return the type of the element affected by the update
     */
    public String getElementType() {
        return elementType;
    }

    //--------------------------------------------------------------------------------------------------------------

    /**
     * Typesafe enum for the notification type.
     */
    public static class NotificationType {

        /**
         * Type for an object being added to a set.
         */
        public static final NotificationType ELEMENT_ADDED_TYPE = new NotificationType(ELEMENT_ADDED);

        /**
         * Type for an object being removed from a set.
         */
        public static final NotificationType ELEMENT_REMOVED_TYPE = new NotificationType(ELEMENT_REMOVED);

        /**
         * This string becomes Notification.getType(), which the filter and the listener compare
         * with the ELEMENT_ADDED and ELEMENT_REMOVED constants.
         */
        private final String type;

        /**
         * Private constructor for an instance of the class.
         * @param type the string associated with the type of notification
         */
        private NotificationType(final String type) {
            // The constructor is private, so only the two constants exist. Notifications built by
            // this class therefore carry only the added or removed type.
            this.type = type;
        }

        /**
         * Returns the string associated with the type of notification.
         * @return the string associated with the type of notification
         */
        public String getType() {
            return type;
        }

    }

}
