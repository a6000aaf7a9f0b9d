package com.nornemex.legacydatasrc.util;

/**
 * Convenience class for the representation of a
 * set of objects as a long.
 */

@Deprecated
public class DSSet implements DSSetI
{
    /** Typical lock. */
    private Object lock = new Object();

    /** Bitset. */
    protected long bitSet;

    /** Max size for this class. */
    private static final int DSSET_MAX_SIZE = 32;

    /** Zero Constructor. */
    @Deprecated
    public DSSet()
    {
        // A new set is empty: every isSet call reports false until an index is set.
        bitSet = 0;
    }

    /**
     * Construct a DSSet Complete with the bits set to match the long argument.
     * @param bits long containing the settings of all the
     *            bits in the set.
     */
    @Deprecated
    private DSSet(long bits)
    {
        // Private, so the only way to wrap a ready-made bit pattern is the static and/or, which
        // build their result here.
        bitSet = bits;
    }

    /**
     * Set one of the elements in the set.
     * @param i int representing the index of the item to set.
     */
    @Override
    @Deprecated
    public final void set(int i)
    {
        // The lock makes the read-modify-write of |= atomic against other updates on this same
        // instance.
        synchronized (lock)
        {
            // Turns on the bit for index i and leaves the others alone, so index 3 turns 0b0001
            // into 0b1001. The shift is made on a long, so index 31 sets that bit alone.
            this.bitSet |= 1L << i;
        }
    }

    /**
     * Remove one of the elements from the set.
     * @param i int representing the index of the item to remove.
     */
    @Override
    @Deprecated
    public final void clear(int i)
    {
        synchronized (lock)
        {
            // Turns off only the bit for index i, so clearing index 0 on 0b1001 leaves 0b1000.
            this.bitSet &= ~(1L << i);
        }
    }

    /**
     * Test if an element is in the set.
     * @param i index of the element to test
     * @return boolean indicating if the element is in the set.
     */
    @Override
    @Deprecated
    public final boolean isSet(long i)
    {
        synchronized (lock)
        {
            return 0 != (bitSet & (1L << i));
        }
    }

    /** Set all the elements in the set to 0. */
    @Override
    @Deprecated
    public final void zero()
    {
        synchronized (lock)
        {
            this.bitSet = 0;
        }
    }

    /** Set all the elements in the set to 1. */
    @Override
    @Deprecated
    public final void nonZero()
    {
        synchronized (lock)
        {
            // All 64 bits are set, so every index then reports as present.
            bitSet = 0xFFFFFFFFFFFFFFFFl;
        }    
    }

    /**
     * Return the maximum size of the set.
     * @return the maximum number of elements the set
     * can handle.
     */
    @Override
    @Deprecated
    public final int max()
    {
        synchronized (lock)
        {
            // A fixed value that does not depend on which bits are set.
            return DSSET_MAX_SIZE;
        }
    }

    /**
     * Take the bitwise and of two sets and 
     * place this value in the set itself.
     * @param dss argument to take the and with.
     * @return bitSet result.
     */
    @Override
    @Deprecated
    public final long and(DSSetI dss)
    {
        synchronized (lock)
        {
            // Only this instance's lock is held; dss is read through its own getBitSet and lock.
            this.bitSet &= dss.getBitSet();
            return this.bitSet;
        }    
    }

    /**
     * Take the bitwise or of two sets and 
     * place this value in the set itself.
     * @param dss argument to take the or with.
     * @return bitSet result.
     */
    @Override
    @Deprecated
    public final long or(DSSetI dss)
    {
        synchronized (lock)
        {
            this.bitSet |= dss.getBitSet();
            return this.bitSet;
        }
    }

    /**
     * Take the bitset representation of a set.
     * @return bits representation of the set. 
     */
    @Override
    @Deprecated
    public long getBitSet()
    {
        synchronized (lock)
        {
            return this.bitSet;
        }    
    }
    
    /**
     * Take the bitwise intersection of two Sets.
     * @param dss1 Arg1.
     * @param dss2 Arg2.
     * @return DSSet result.
     */
    @Deprecated
    public static DSSet and(DSSet dss1, DSSet dss2)
    {
          // Neither argument changes; the result is a new set, so 0b0110 and 0b0011 give 0b0010.
          return new DSSet(dss1.getBitSet() & dss2.getBitSet());
    }

    /**
     * Take the bitwise union of two Sets.
     * @param dss1 Arg1.
     * @param dss2 Arg2.
     * @return DSSet result.
     */
    
    @Deprecated
    public static DSSet or(DSSet dss1, DSSet dss2)
    {
          // Neither argument changes; 0b0110 or 0b0011 gives a new set holding 0b0111.
          return new DSSet(dss1.getBitSet() | dss2.getBitSet());
    }

}
