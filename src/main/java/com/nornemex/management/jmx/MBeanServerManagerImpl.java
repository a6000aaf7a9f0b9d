/*
 * Registers objects with a JMX MBeanServer through JMXBeanWrapper and keeps a map from each full
 * bean key to its wrapper, so later calls can find the wrapper again from the same object. Keys
 * come from getFullJMXBeanKey, so registerMBean must run before attribute notifications or
 * relation calls on that object, which otherwise only log an error. Relation methods attach child
 * ObjectName links to a parent, either as one link or inside a RelationSet. Adding to or removing
 * from a set sends a RelationSetNotification and then an AttributeChangeNotification, both
 * numbered from one shared counter. The bean and relation methods catch exceptions and log them at
 * SEVERE rather than throwing.
 */
package com.nornemex.management.jmx;

import com.nornemex.management.jmx.relations.RelationSet;
import com.nornemex.management.jmx.relations.RelationSetNotification;
import com.nornemex.management.jmx.relations.RelationSetNotification.NotificationType;
import com.nornemex.management.jmx.relations.links.ObjectNameLinkImpl;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.Attribute;
import javax.management.AttributeChangeNotification;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.Notification;
import javax.management.ObjectName;

/**
 * Manager class handling multiple access to the MBeanServer.
 *
 */
public class MBeanServerManagerImpl implements Serializable, MBeanServerManager {

    private final MBeanServer mBeanServer;
    /**
     * Maps full bean key to the wrapper registered under it; only registerMBean adds entries, and
     * only after the server has accepted the bean.
     */
    private final Map<String, JMXBeanWrapper> beanMap;
    /**
     * Per attribute name, the listeners that notifyLongAttributeChanged calls with a delta.
     */
    private final Map<String, List<LongAttributeListener>> longChangedMap;
    private final Logger logger;

    /**
     * The number is taken as each notification is built, atomically, as notifications come from
     * several threads. A failure later in the same call still uses up a number.
     */
    private final AtomicLong sequenceNumber = new AtomicLong();
    /**
     * Either empty or the given prefix followed by a dot, and put in front of every bean key.
     */
    private final String mBeanKeyPrefix;

    /**
     * Uses concurrent maps for both tables; the other constructor takes them from the caller
     * instead.
     */
    MBeanServerManagerImpl(MBeanServer mBeanServer, String mBeanKeyPrefix, Logger logger) {
        this(mBeanServer, mBeanKeyPrefix, new ConcurrentHashMap<String, JMXBeanWrapper>(), new ConcurrentHashMap<String, List<LongAttributeListener>>(), logger);
    }

    MBeanServerManagerImpl(MBeanServer mBeanServer, String mBeanKeyPrefix,
                           Map<String, JMXBeanWrapper> beanMap,
                           Map<String, List<LongAttributeListener>> longChangedMap, Logger logger) {
        if (null == mBeanServer) {
            throw new IllegalArgumentException("mBeanServer cannot be null.");
        }
        if (null == logger) {
            throw new IllegalArgumentException("logger cannot be null.");
        }
        this.mBeanServer = mBeanServer;
        // For example, prefix "app" is stored as "app." and turns key "X" into "app.X"; null or ""
        // adds nothing, so keys never start with a lone dot.
        this.mBeanKeyPrefix = (null == mBeanKeyPrefix || "".equals(mBeanKeyPrefix)) ? "" : (mBeanKeyPrefix + ".");
        this.beanMap = beanMap;
        this.longChangedMap = longChangedMap;
        this.logger = logger;
    }

    /**
     * The server registration comes before the map update, so a registration the server refuses
     * (for example a name already taken) leaves any existing map entry untouched.
     */
    public void registerMBean(Object object) {
        try {
            JMXBeanWrapper wrappedBean = new JMXBeanWrapper(object);
            String beanKey = getFullJMXBeanKey(object);

            mBeanServer.registerMBean(wrappedBean, new ObjectName(beanKey));

            beanMap.put(beanKey, wrappedBean);

            logger.log(Level.INFO, "Registered Bean Object '" + object + "' with BeanKey '" + beanKey + "'");
        }
        catch (Exception e) {
            logger.log(Level.SEVERE, "Error Registering Bean", e);
        }
    }

    public void unregisterMBean(Object object) {
        try {
            String beanKey = getFullJMXBeanKey(object);
            // The server is asked first; if it throws, the map entry stays and the error is only
            // logged.
            mBeanServer.unregisterMBean(new ObjectName(beanKey));

            beanMap.remove(beanKey);
            logger.log(Level.INFO, "Unregistered Bean Object '" + object + "' with BeanKey '" + beanKey + "'");
        }
        catch (Exception e) {
            logger.log(Level.SEVERE, "Error Unregistering Bean", e);
        }
    }

    @Override
    public void notifyMBeanAttributeChanged(final String attributeName,
                                            Object object, Object oldValue, Object newValue) {
        try {
            final String beanKey = getFullJMXBeanKey(object);
            JMXBeanWrapper parentBean = beanMap.get(beanKey);
            // The key must match one made by registerMBean through this manager, so the prefix
            // must be the same.
            if (parentBean == null) {
                throw new Exception("Bean has not been registered - " + object);
            }

            // The type name is read from newValue, so a null newValue fails here and is only
            // logged, with a sequence number already used.
            Notification n = new AttributeChangeNotification(parentBean,
                                  sequenceNumber.getAndIncrement(),
                                  System.currentTimeMillis(),
                                  attributeName + " changed",
                                  attributeName,
                                  newValue.getClass().getName(),
                                  oldValue,
                                  newValue);
            // User data also carries the new value, so listeners can read it without casting to
            // AttributeChangeNotification.
            n.setUserData(newValue);

            parentBean.sendNotification(n);
        }
        catch (Exception e) {
            logger.log(Level.SEVERE, "Error Notifying Bean Change", e);
        }
    }

    @Override
    public void createMBeanOneRelation(String attributeName, String description,
                                        Object parentObject, Object childObject) {
        try {
            String parentBeanKey = getFullJMXBeanKey(parentObject);
            String childBeanKey = getFullJMXBeanKey(childObject);

            JMXBeanWrapper parentBean = beanMap.get(parentBeanKey);
            if (parentBean == null) {
                throw new Exception("Parent Bean has not been registered.");
            }

            // Only the parent must be registered; the child's key just becomes the ObjectName
            // inside the link.
            Attribute attribute = new Attribute(attributeName, newRelationObjectLink(childBeanKey));
            parentBean.addRelationshipAttribute(attribute, description);
        }
        catch (Exception e) {
            logger.log(Level.SEVERE, "Error Adding One-To-One Bean Relation", e);
        }
    }

    @Override
    public void createMBeanManyRelation(String attributeName, String description,
                                        Object parentObject) {
        try {
            String parentBeanKey = getFullJMXBeanKey(parentObject);

            JMXBeanWrapper parentBean = beanMap.get(parentBeanKey);
            if (parentBean == null) {
                throw new Exception("Parent Bean has not been registered.");
            }

            // Any attribute already under this name, of whatever kind, blocks the set, so each
            // name holds at most one relation.
            MBeanAttribute relation = parentBean.getBeanAttributes().get(attributeName);
            if (relation != null) {
                throw new Exception("One-To-Many Relation has already been created with " +
                                            "AttributeName: " + attributeName);
            }

            ObjectName parentObjectName = new ObjectName(parentBeanKey);
            // The set starts empty and is tied to the parent's ObjectName and the attribute name.
            RelationSet relationSet = new RelationSet(parentObjectName, attributeName);
            Attribute attribute = new Attribute(attributeName, relationSet);

            parentBean.addRelationshipAttribute(attribute, description);
        }
        catch (Exception e) {
            logger.log(Level.SEVERE, "Error Adding One-To-Many Bean Relation", e);
        }
    }

    @Override
    public void addMBeanManyRelation(String attributeName, Object parentObject, Object childObject) {
        try {
            String parentBeanKey = getFullJMXBeanKey(parentObject);
            String childBeanKey = getFullJMXBeanKey(childObject);

            JMXBeanWrapper parentBean = beanMap.get(parentBeanKey);
            if (parentBean == null) {
                throw new Exception("Parent Bean has not been registered.");
            }

            // createMBeanManyRelation must have been called for this name first.
            MBeanAttribute relation = parentBean.getBeanAttributes().get(attributeName);
            if (relation == null) {
                throw new Exception("You need to create a One-To-Many Relation first for AttributeName: " +
                        attributeName);
            }

            // The set is changed in place, so the attribute change below passes the same set as
            // both old and new value. The link is added before either notification goes out.
            RelationSet relationSet = addToExistingRelationSet(childBeanKey, relation);
            sendRelationSetNotification(NotificationType.ELEMENT_ADDED_TYPE, attributeName, parentBean, parentBeanKey, childBeanKey);
            notifyMBeanAttributeChanged(attributeName, parentBean.getInnerObject(), relationSet, relationSet);
        }

        catch (Exception e) {
            logger.log(Level.SEVERE, "Error Adding Many Bean Relation", e);
        }
    }

    private RelationSet addToExistingRelationSet(String childBeanName, MBeanAttribute relation) throws Exception {
        // Any attribute whose relation is a RelationSet is accepted; otherwise the message names
        // the relation's class, or null.
        if (relation.getRelation() != null && relation.getRelation() instanceof RelationSet) {
            RelationSet relationSet = (RelationSet) relation.getRelation();
            relationSet.add(newRelationObjectLink(childBeanName));
            return relationSet;
        } else {
            throw new Exception("Can only add many relationships to One-Many RelationSet instances - " +
                    "Relation Class Used: " + (relation.getRelation() == null ? null : relation.getRelation().getClass().getName()));
        }
    }

    /**
     * Tells the mirrors of a relation set (see RelationSet.getNotificationListener) of one added or
     * removed link. The source is the parent's ObjectName, which is what their filter compares.
     */
    private void sendRelationSetNotification(NotificationType type, String attributeName, JMXBeanWrapper parentBean,
                                             String parentBeanKey, String childBeanKey) throws MalformedObjectNameException {
        // A new link is built for the notification rather than reusing the one stored in the set.
        ObjectNameLinkImpl link = newRelationObjectLink(childBeanKey);
        parentBean.sendNotification(new RelationSetNotification(type, new ObjectName(parentBeanKey), sequenceNumber.getAndIncrement(),
                attributeName + " " + type.getType(), attributeName, link, link.getClass().getName()));
    }

    /**
     * The same key string is used as the ObjectName and as the link's name; a key that is not a
     * valid ObjectName throws MalformedObjectNameException.
     */
    private ObjectNameLinkImpl newRelationObjectLink(String childBeanName)
            throws MalformedObjectNameException {
        ObjectName childObjectName = new ObjectName(childBeanName);
        return new ObjectNameLinkImpl(childObjectName, childBeanName);
    }

    @Override
    public void removeMBeanManyRelation(String attributeName, Object parentObject, Object childObject) {
        try {
            String parentBeanKey = getFullJMXBeanKey(parentObject);
            String childBeanKey = getFullJMXBeanKey(childObject);

            JMXBeanWrapper parentBean = beanMap.get(parentBeanKey);
            if (parentBean == null) {
                throw new Exception("Parent Bean has not been registered.");
            }

            MBeanAttribute relation = parentBean.getBeanAttributes().get(attributeName);
            if (relation == null) {
                throw new Exception("Relation attribute cannot be found: Bean='" + parentBean
                        + "' Attribute='" + attributeName + "'");
            }

            RelationSet relationSet = removeRelationFromBeanRelationSet(childBeanKey, relation);
            sendRelationSetNotification(NotificationType.ELEMENT_REMOVED_TYPE, attributeName, parentBean, parentBeanKey, childBeanKey);
            notifyMBeanAttributeChanged(attributeName, parentObject, relationSet, relationSet);
        }

        catch (Exception e) {
            logger.log(Level.SEVERE, "Error Removing Bean Relation", e);
        }
    }

    private RelationSet removeRelationFromBeanRelationSet(String childBeanKey, MBeanAttribute relation)
            throws Exception {
        // Removal also requires the attribute to be an MBeanAttributeImplRelation, a check that
        // adding does not make.
        boolean isValidRelation = relation instanceof MBeanAttributeImplRelation &&
                relation.getRelation() != null && relation.getRelation() instanceof RelationSet;

        if (isValidRelation) {
            RelationSet relationSet = (RelationSet) relation.getRelation();
            // Elements that are not ObjectNameLinkImpl are skipped. The first link whose
            // ObjectName string equals the child key is removed, and the method returns at once,
            // so iteration never continues after the set has changed.
            for (Object element : relationSet) {
                if (!(element instanceof ObjectNameLinkImpl)) {
                    continue;
                }
                ObjectNameLinkImpl link = (ObjectNameLinkImpl) element;
                if (childBeanKey.equals(link.getObjectName().toString())) {
                    relationSet.remove(link);
                    return relationSet;
                }
            }
        }
        // Reached when the attribute holds no RelationSet or no link matches, so removing a child
        // that is not in the set logs an error and sends no notification.
        throw new Exception("Child relation cannot be found to be removed: " + childBeanKey);
    }

    /**
     * The list for a name is created on its first registration; putIfAbsent keeps the one a
     * concurrent first registration made. Listeners are called in the order they were added, and
     * duplicates are allowed. The copy-on-write list can be notified while listeners are added.
     */
    public void registerLongAttributeChangedListener(String attributeName, LongAttributeListener longAttributeListener) {
        longChangedMap.putIfAbsent(attributeName, new CopyOnWriteArrayList<LongAttributeListener>());
        List<LongAttributeListener> longAttributeListeners = longChangedMap.get(attributeName);
        longAttributeListeners.add(longAttributeListener);
    }


    @Override
    public void notifyLongAttributeChanged(final String attributeName, Long delta) {
        // Names without registered listeners are ignored. Listeners run on the caller's thread in
        // list order; an exception from one is not caught and stops the rest.
        if (longChangedMap.containsKey(attributeName)) {
            for (LongAttributeListener listener : longChangedMap.get(attributeName)) {
                listener.onChanged(delta);
            }
        }
    }

    /**
     * The same object must give the same key every time, or lookups in beanMap miss; exceptions
     * from getJMXBeanKey reach the caller's catch block.
     */
    private String getFullJMXBeanKey(Object object) throws Exception {
        return this.mBeanKeyPrefix + JMXBeanWrapper.getJMXBeanKey(object);
    }
}
