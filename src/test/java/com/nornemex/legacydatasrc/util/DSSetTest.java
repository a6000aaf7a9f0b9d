/*
 * Checks that index 31 sets and clears bit 31 of the long alone: 1L << 31 is 2147483648, while an
 * int 1 << 31 widened to long would be negative with the upper 32 bits also set.
 */
package com.nornemex.legacydatasrc.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

class DSSetTest
{
    @Test
    void theTopIndexIsOneBitOfItsOwn()
    {
        DSSet set = new DSSet();
        set.set(31);
        assertEquals(1L << 31, set.getBitSet());
        set.set(0);
        set.clear(31);
        assertEquals(1L, set.getBitSet());
        assertFalse(set.isSet(31));
    }
}
