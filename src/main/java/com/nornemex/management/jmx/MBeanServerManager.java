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
     * @param aAttributeName the name of the relation attribute made by createMBeanManyRelation
     * @param aParent the registered bean owning the relationship
     * @param aChild any object that can be uniquely identified within the bean list (ideally from the same model as the owner) 
     */
    void addMBeanManyRelation(String aAttributeName, Object aParent, Object aChild);

    /**
     * Creates a relationship between the parent bean and the
     * child bean, as an attribute of the parent
     * 
     * @param attributeName
     * @param description
     * @param parent
     * @param child
     */
    void createMBeanOneRelation(String attributeName, String description, Object parent, Object child);

    /**
     * Creates a one-to-many relationship, an empty attribute of the parent bean
     * to which addMBeanManyRelation adds the related JMXBeans
     * 
     * @param attributeName
     * @param description
     * @param parent
     */
    void createMBeanManyRelation(String attributeName, String description, Object parent);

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
     * @param aAttributeName
     *            the name of the attribute that changed
     * @param aBean
     *            the registered bean whose attribute changed
     * @param aOldValue
     *            the old value of the object being watched
     * @param aNewValue
     *            then new value of the object being watched
     */
    void notifyMBeanAttributeChanged(String aAttributeName,Object aBean, Object aOldValue, Object aNewValue);

    /**
     * Registers the business object with the JMX server
     * 
     * @param aBean
     *            the information object to be exposed
     */
    void registerMBean(Object aBean);
    
    /**
     * Takes the name of the relation attribute, the owning bean and the child bean whose link is dropped.
     */
    void removeMBeanManyRelation(String aAttributeName, Object aParent, Object aChild);

    /**
     * Takes a plain Object, the same parameter type as registerMBean.
     */
    void unregisterMBean(Object aBean);

}
