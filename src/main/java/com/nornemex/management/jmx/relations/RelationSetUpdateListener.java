package com.nornemex.management.jmx.relations;

/**
 * Receives the updates a <code>RelationSet</code> takes from its notifications.
 */
public interface RelationSetUpdateListener {

    /**
     * Called after an element has been added to the set.
     * @param elementValue the value of the added element
     * @param elementType the type associated with the element
     */
    void elementAdded(Object elementValue, String elementType);

    /**
     * Called after an element has been removed from the set.
     * @param elementValue the value of the removed element
     * @param elementType the type associated with the element
     */
    void elementRemoved(Object elementValue, String elementType);

}
