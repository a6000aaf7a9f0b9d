package com.nornemex.legacydatasrc.util;

/**
 * Interface implemented by classes that
 * encapsulate sets as a long.
 */
@Deprecated
public interface DSSetI
{ 

    /**
     * Set one of the elements in the set.
     * @param i int representing the index of the item to set.
     */
    @Deprecated
    void set(int i);

    /**
     * Remove one of the elements from the set.
     * @param i int representing the index of the item to remove.
     */
    @Deprecated
    void clear(int i);

    /**
     * Test if an element is in the set.
     * @param i index of the element to test
     * @return boolean indicating if the element is in the set.
     */
    @Deprecated
    boolean isSet(long i);
    
    /** Set all the elements in the set to 0. */
    @Deprecated
    void zero();

    /** Set all the elements in the set to 1. */
    @Deprecated
    void nonZero();

    /**
     * Return the maximum size of the set. 
     * @return the maximum number of elements the set
     * can handle. 
     */
    @Deprecated
    int max();

    /**
     * Take the bitwise and of two sets and 
     * place this value in the set itself.
     * @param dss argument to take the and with.
     * @return result of ANDing operation
     */
    @Deprecated
    long and(DSSetI dss);

    /**
     * Take the bitwise or of two sets and 
     * place this value in the set itself. 
     * @param dss argument to take the or with.
     * @return result of ORing operation
     */
    @Deprecated
    long or(DSSetI dss);

    /**
     * Take the bitset representation of a set. 
     * @return bits representation of the set. 
     */
    @Deprecated
    long getBitSet(); 

    
}
