package com.nornemex.legacydatasrc.fields;

/**
 * Mini base 64 class used to map values into human readable tokens
 */

@Deprecated
class RTTP64
{
    /**
     * Maps a 6-bit value to its token character.
     */
    private static int[] rttp64Map = new int[64];

    /**
     * A map of ints describing the different high values.
     */
    private static int[] rttp64ToHi = new int[4096];

    /**
     * A map of ints describing the different low values.
     */
    private static int[] rttp64ToLo = new int[4096];

    /**
     * Maps a token character to its value shifted into the high position.
     */
    private static int[] rttp64FromHi = new int[128];

    /**
     * A map of ints describing the low values.
     */
    private static int[] rttp64FromLo = new int[128];

    // Build the tables for encoding and decoding tokens.
    static
    {
        // Build the main table
        int i;

        // The token alphabet is digits 0-9 for values 0-9, 'A'-'Z' for 10-35, 'a'-'z' for 36-61,
        // '-' for 62 and '_' for 63.
        for (i = 0; i < 10; i++)
        {
            rttp64Map[i] = (char) (i + '0');
        }

        for (i = 0; i < 26; i++)
        {
            rttp64Map[i + 10] = (char) (i + 'A');
        }

        for (i = 0; i < 26; i++)
        {
            rttp64Map[i + 36] = (char) (i + 'a');
        }

        rttp64Map[62] = '-';
        rttp64Map[63] = '_';

        // These tables split a 12-bit value (0-4095) into two tokens. For example, 100 gives hi
        // 100/64 = 1 ('1') and lo 100%64 = 36 ('a').
        for (i = 0; i < 4096; i++)
        {
            rttp64ToHi[i] = rttp64Map[i / 64];
            rttp64ToLo[i] = rttp64Map[i % 64];
        }

        // The decode tables are indexed by character code, so they cover ASCII only. Hi values are
        // pre-shifted by 6 so getCode can simply add the two lookups.
        for (i = 0; i < 10; i++)
        {
            rttp64FromLo[i + '0'] = i;
            rttp64FromHi[i + '0'] = i << 6;
        }

        for (i = 0; i < 26; i++)
        {
            rttp64FromLo[i + 'A'] = i + 10;
            rttp64FromHi[i + 'A'] = (i + 10) << 6;
        }

        for (i = 0; i < 26; i++)
        {
            rttp64FromLo[i + 'a'] = i + 36;
            rttp64FromHi[i + 'a'] = (i + 36) << 6;
        }

        rttp64FromLo['-'] = 62;
        rttp64FromHi['-'] = 62 << 6;
        rttp64FromLo['_'] = 63;
        rttp64FromHi['_'] = 63 << 6;

        int j = 0;
        // Build the main table
        for (j = 0; j < 10; j++)
        {
            rttp64Map[j] = (char) (j + '0');
        }

        for (j = 0; j < 26; j++)
        {
            rttp64Map[j + 10] = (char) (j + 'A');
            rttp64Map[j + 36] = (char) (j + 'a');
        }

        rttp64Map[62] = '-';
        rttp64Map[63] = '_';

        for (j = 0; j < 4096; j++)
        {
            rttp64ToHi[j] = rttp64Map[j / 64];
            rttp64ToLo[j] = rttp64Map[j % 64];
        }

    }

    /**
     * Mappings.
     * 
     * @param first - value to be mapped to the hi.
     * @param second - value to be mapped to the lo.
     * @return combined mapping values.
     */
    @Deprecated
    static int getCode(char first, char second)
    {
        // This inverts hi/lo, e.g. getCode('1','a') = (1 << 6) + 36 = 100. Characters below 128
        // that are outside the alphabet count as 0, and characters of 128 or more throw
        // ArrayIndexOutOfBoundsException.
        return rttp64FromHi[first] + rttp64FromLo[second];
    }

    /*
     * Mappings.
     */
    @Deprecated
    static char map(int i)
    {
        // i must be 0-63 here, and 0-4095 for hi and lo.
        return (char) rttp64Map[i];
    }

    /*
     * Mappings.
     */
    @Deprecated
    static char hi(int i)
    {
        return (char) rttp64ToHi[i];
    }

    /*
     * Mappings.
     */
    @Deprecated
    static char lo(int i)
    {
        return (char) rttp64ToLo[i];
    }
}
