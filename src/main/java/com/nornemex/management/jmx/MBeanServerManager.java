package com.nornemex.management.jmx;

/**
 * MBeanServerManagerFactory supplies either an implementation backed by an MBeanServer or one
 * where every operation does nothing. Callers cannot tell them apart through this interface.
 */
public interface MBeanServerManager
{
    /**
     * Adds a many relation, for example in JMX server this is the name of a method in a business
     * object that returns another business object
     * @param aOwnerKey the key of the bean owning the relationship
     * @param aRelationName in an SNMP this would be 'methodName' as the primary key 
     * @param getter any object that can be uniquely identified within the bean list (ideally from the same model as the owner) 
     */
    void addMBeanManyRelation(String aOwnerKey, Object aRelationName, Object getter);

    /**
     * Creates a relationship between a pluralformList and the
     * final method
     * 
     * @param key
     * @param pluralformList
     * @param getter
     * @param finalmethod
     */
    void createMBeanOneRelation(String key, String pluralformList, Object getter, Object finalmethod);

    /**
     * Creates a one-to-many relationship between a pluralformList and the
     * related JMXBeans returned by a call to the getter method
     * 
     * @param key
     * @param pluralformList
     * @param getter
     */
    void createMBeanManyRelation(String key, String pluralformList, Object getter);

    /**
     * @param aAttributeName start the methodname as you would call it. e.g "getMyLong"
     * @param aValue
     */
    void notifyLongAttributeChanged(String aAttributeName, Long aValue);

    /**
     * Register a long changed listener to be called when that attribute is
     * changed
     * 
     * @param aAttributeName
     *            the attribute to be notified for
     * @param aListener
     */
    void registerLongAttributeChangedListener(String aAttributeName, LongAttributeListener aListener);

    /**
     * Notifies the known JMX interface that a bean object has changed
     * 
     * @param aBeanKey
     *            the key that determines what bean notification to listen to
     * @param aAttributeName
     *            the name of the attribute that changed
     * @param aOldValue
     *            the old value of the object being watched
     * @param aNewValue
     *            then new value of the object being watched
     */
    void notifyMBeanAttributeChanged(String aBeanKey,Object aAttributeName, Object aOldValue, Object aNewValue);

    /**
     * Registers the business object with the JMX server
     * 
     * @param aBean
     *            the information object to be exposed
     */
    void registerMBean(Object aBean);
    
    /**
     * Takes the owning bean's key and the two objects that identify the relation to drop.
     */
    void removeMBeanManyRelation(String aOwningKey, Object aFinder, Object aFound);

    /**
     * Takes a plain Object, the same parameter type as registerMBean.
     */
    void unregisterMBean(Object aBean);

}
