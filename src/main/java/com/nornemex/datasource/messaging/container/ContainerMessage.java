package com.nornemex.datasource.messaging.container;

import com.nornemex.datasource.messaging.Message;

import java.util.List;

/**
 * Represents a Container message
 */
public interface ContainerMessage extends Message 
{
    /**
     * gets a list of operations to be performed on the container
     * @return list of operations to be performed
     */
    public List<ContainerOperation> getOperations();

    /**
     * Adds an element to the container
     * 
     * @param element
     */
    public void addElement( String element );

    /**
     * remove the following element from the container
     * @param elementToBeRemoved
     */
    public void removeElement( String elementToBeRemoved );

    /**
     * insert this element at the following index in the container
     * @param elementToBeAdded
     * @param index
     */
    public void insertElement( String elementToBeAdded, int index );

    /**
     * remove all elements with the following prefix
     * @param prefix
     */
    public void removeElementsWithPrefix(String prefix);

    /**
     * Reads back the do-not-authenticate flag last given to setDoNotAuthenticate.
     */
    public boolean isDoNotAuthenticate();

    /**
     * Sets the flag returned by isDoNotAuthenticate; it travels with this container message.
     */
    public void setDoNotAuthenticate(boolean doNotAuthenticate);
}
