package com.nornemex.management.jmx.relations;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.management.Notification;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.ObjectName;

/**
 * <p>
 * <code>RelationSet</code> provides a set of the values contained in an attribute of type <code>java.util.Set</code>
 * on an MBean. The values are retrieved from notifications from the MBean to a notification listener provided with
 * the <code>RelationSetNotificationListener</code> class.
 * </p>
 * <p>
 * The class provides a <code>RelationSetUpdateListener</code> interface to enable other classes to be notified of
 * updates to the set as they arrive in a notification to the <code>RelationSetNotificationListener</code>.
 * </p>
 * <p>
 * This class is serializable. The update listeners, notification filter and notification listener are rebuilt on
 * deserialization.
 * </p>
 */
public class RelationSet implements Set, Serializable {

    /**
     * Changing this value stops previously serialized RelationSet instances from being
     * deserialized.
     */
    private static final long serialVersionUID = -8954734783204893L;

    // main set holding elements
    private final Set wrappedSet = new HashSet();

    // set of listeners that will be notified of updates in the set
    private transient Set updateListenerSet;

    // name of the MBean that is the source of the relationships
    private final ObjectName sourceObjectName;

    // name of the attribute in the MBean that is the source of the relationships
    private final String attributeName;

    // filter for notifications concerning this set
    private transient RelationSetNotificationFilter notificationFilter;

    // listener for notifications concerning this set
    private transient RelationSetNotificationListener notificationListener;

    //--------------------------------------------------------------------------------------------------------------

    /**
     * Creates a new <code>RelationSet</code>. The set will be initially empty, and only updates for the given
     * attribute on the given source will be recorded. The class will always receive add and remove notifications.
     * @param sourceObjectName the name of the MBean that is the source of the relationships
     * @param attributeName the name of the attribute in the MBean that is the source of the relationships
     */
    public RelationSet(final ObjectName sourceObjectName,
                       final String attributeName) {

        // Both names are dereferenced without null checks in the listener's equals, hashCode and
        // handleNotification, so they are rejected here.
        if (sourceObjectName == null) {
            throw new IllegalArgumentException(getClass().getName() + ": sourceObjectName argument cannot be null");
        }

        if (attributeName == null) {
            throw new IllegalArgumentException(getClass().getName() + ": attributeName argument cannot be null");
        }

        this.sourceObjectName = sourceObjectName;
        this.attributeName = attributeName;

        // The transient fields are built here and again in readObject; any new transient field has
        // to be set up in both places.
        updateListenerSet = new HashSet();
        notificationFilter = new RelationSetNotificationFilter(sourceObjectName, attributeName, true, true);
        notificationListener = new RelationSetNotificationListener();

    }

    /**
     * Called by Java serialisation to rebuild the object. All transient fields are rebuilt.
     * @param inputStream input stream to deserialize object from
     * @throws IOException for i/o problems
     * @throws ClassNotFoundException for problems with deserialization
     */
    private void readObject(final ObjectInputStream inputStream) throws IOException, ClassNotFoundException {
        // The non-transient names must be restored first because the filter below is rebuilt from
        // them and its constructor rejects nulls.
        inputStream.defaultReadObject();
        // Update listeners are not serialized, so a deserialized set starts with none and callers
        // must register again.
        updateListenerSet = new HashSet();
        notificationFilter = new RelationSetNotificationFilter(sourceObjectName, attributeName, true, true);
        // A new listener instance compares equal to the one made before serialization, since its
        // equals uses only the source and attribute names.
        notificationListener = new RelationSetNotificationListener();
    }

    //--------------------------------------------------------------------------------------------------------------

    // methods to implement the Set interface

    @Override
    public int size() {
        return wrappedSet.size();
    }

    @Override
    public boolean isEmpty() {
        return wrappedSet.isEmpty();
    }

    @Override
    public boolean contains(final Object object) {
        return wrappedSet.contains(object);
    }

    @Override
    public Iterator iterator() {
        // Removing through this iterator changes the set without telling the update listeners.
        return wrappedSet.iterator();
    }

    @Override
    public Object[] toArray() {
        return wrappedSet.toArray();
    }

    @Override
    public Object[] toArray(final Object[] array) {
        return wrappedSet.toArray(array);
    }

    /**
     * Adds the specified object to this set.
     * @param object the object to be added to the set
     * @return true if the object was not already in the set
     */
    @Override
    public boolean add(final Object object) {
        // Direct changes through the Set methods never reach update listeners; only notifications
        // passed to the listener do.
        return wrappedSet.add(object);
    }

    /**
     * Removes the given object from the set.
     * @param object the object to be removed
     * @return true if the object was in the set
     */
    @Override
    public boolean remove(final Object object) {
        return wrappedSet.remove(object);
    }

    @Override
    public boolean containsAll(final Collection collection) {
        return wrappedSet.containsAll(collection);
    }

    /**
     * Adds all elements from the given collection into this set.
     * @param collection the collection of objects to be added.
     * @return true if any new objects were added
     */
    @Override
    public boolean addAll(final Collection collection) {
        return wrappedSet.addAll(collection);
    }

    /**
     * Retain only the elements in this set that are contained in the given collection. An object in this set that is
     * not present in the collection will be removed from this list.
     * @param collection the collection of object to be retained in the list
     * @return true if this collection was modified as a result of this operation.
     */
    @Override
    public boolean retainAll(final Collection collection) {
        return wrappedSet.retainAll(collection);
    }

    @Override
    public boolean removeAll(final Collection collection) {
        return wrappedSet.removeAll(collection);
    }

    /**
     * Removes all objects from this set.
     */
    @Override
    public void clear() {
        wrappedSet.clear();
    }

    //--------------------------------------------------------------------------------------------------------------

    // public methods

    /**
     * Returns the filter for notifications to this set.
     * @return the filter for notifications to this set
     * @see javax.management.NotificationBroadcaster#addNotificationListener(javax.management.NotificationListener, javax.management.NotificationFilter, java.lang.Object)
     */
    public NotificationFilter getNotificationFilter() {
        return notificationFilter;
    }

    /**
     * Returns the listener for notifications to this set
     * @return the listener for notifications to this set
     * @see javax.management.NotificationBroadcaster#addNotificationListener(javax.management.NotificationListener, javax.management.NotificationFilter, java.lang.Object)
     */
    public NotificationListener getNotificationListener() {
        return notificationListener;
    }

    /**
     * Adds the given update listener to the set of listeners this set will notify when there is an update to the set.
     * @param updateListener the object that is to be notified of updates to the set
     * @return true if the given listener was not already in the set of update listener
     */
    public boolean addUpdateListener(final RelationSetUpdateListener updateListener) {
        if (updateListener == null) {
            throw new IllegalArgumentException("RelationSet.addUpdateListener: updateListener argument cannot be null");
        }
        // Listeners are kept in a HashSet, so registering the same listener twice has no effect
        // and the call order is not defined.
        return updateListenerSet.add(updateListener);
    }

    /**
     * Removes the given listener from the set of update listeners that this set will notify when there is an update.
     * @param updateListener the object to be removed from the set of update listeners for this set
     * @return true if the given listener was in the set
     */
    public boolean removeUpdateListener(final RelationSetUpdateListener updateListener) {
        if (updateListener == null) {
            throw new IllegalArgumentException("RelationSet.removeUpdateListener: updateListener argument cannot be null");
        }
        return updateListenerSet.remove(updateListener);
    }

    //--------------------------------------------------------------------------------------------------------------

    // private methods

    /**
     * Adds the element value carried by the given notification to this set and informs the update listeners.
     * @param elementNotification the notification describing the added element
     */
    private void addElement(final RelationSetNotification elementNotification) {
        // The set is updated before any listener is called, so listeners see the new contents. The
        // return value of add is ignored, so listeners are told even when the element was already
        // present.
        add(elementNotification.getElementValue());
        // The listener set is iterated directly. A callback that adds or removes an update
        // listener throws ConcurrentModificationException.
        Iterator iter = updateListenerSet.iterator();
        while (iter.hasNext()) {
            RelationSetUpdateListener updateListener = (RelationSetUpdateListener) iter.next();
            updateListener.elementAdded(elementNotification.getElementValue(), elementNotification.getElementType());
        }
    }

    /**
     * Removes the element value carried by the given notification from this set and informs the update listeners.
     * @param elementNotification the notification describing the removed element
     */
    private void removeElement(final RelationSetNotification elementNotification) {
        // Listeners are told even when the element was not in the set.
        remove(elementNotification.getElementValue());
        Iterator iter = updateListenerSet.iterator();
        while (iter.hasNext()) {
            RelationSetUpdateListener updateListener = (RelationSetUpdateListener) iter.next();
            updateListener.elementRemoved(elementNotification.getElementValue(), elementNotification.getElementType());
        }
    }

    /**
     * Listener to handle-notifications for updates to the MBean that is the source of a RelationSet. It updates the
     * RelationSet that creates the listener with the changes that are advertised by the notifications.
     */
    class RelationSetNotificationListener implements NotificationListener, Serializable {

        private static final long serialVersionUID = -4980328493298043L;

        /**
         * This repeats the filter's checks, so the set only changes for its own source and
         * attribute even if the listener is registered without the filter. Other notification
         * types are ignored and the handback is unused.
         */
        @Override
        public void handleNotification(final Notification notification, final Object handback) {

            // check notification is an instance of RelationSetNotification
            if (notification instanceof RelationSetNotification) {

                // check the source of the notification is the one we are looking for
                if (sourceObjectName.equals(notification.getSource())) {

                    // check the attribute is the one we are looking for
                    final RelationSetNotification relationshipSetNotification = (RelationSetNotification) notification;
                    if (attributeName.equals(relationshipSetNotification.getAttributeName())) {

                        // process the notification. It adds the value or removes it depending on the type of the
                        // notification
                        if (RelationSetNotification.ELEMENT_ADDED.equals(relationshipSetNotification.getType())) {
                            addElement(relationshipSetNotification);
                        } else if (RelationSetNotification.ELEMENT_REMOVED.equals(relationshipSetNotification.getType())) {
                            removeElement(relationshipSetNotification);
                        }

                    }

                }

            }

        }

        /**
         * These read the enclosing RelationSet's fields, so equals on another listener compares
         * that listener's own outer set.
         */
        private ObjectName getSourceObjectName() {
            return sourceObjectName;
        }

        private String getAttributeName() {
            return attributeName;
        }

        /**
         * Listeners belonging to two different RelationSets that watch the same source and
         * attribute compare equal.
         */
        @Override
        public boolean equals(final Object object) {

            // assume the objects do not match unless proven otherwise
            boolean bEqual = false;

            // match if both refer to the same object
            if (this == object) {
                bEqual = true;
            } else if (object instanceof RelationSetNotificationListener) {
                // only check object names and attribute names
                RelationSetNotificationListener sentListener = (RelationSetNotificationListener) object;
                bEqual = sourceObjectName.equals(sentListener.getSourceObjectName()) &&
                         attributeName.equals(sentListener.getAttributeName());

            }

            return bEqual;

        }

        @Override
        public int hashCode() {

            // Uses the same two fields as equals, so equal listeners always share a hash code.
            return sourceObjectName.hashCode() + attributeName.hashCode();

        }

    }

}
