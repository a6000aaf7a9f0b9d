/*
 * Checks that an add-pattern line in the consumer's configuration maps subjects between the
 * consumer's names and the provider's names in both directions, and leaves subjects that match no
 * pattern unchanged.
 */
package com.nornemex.legacydatasrc.mapping.object;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.nornemex.legacydatasrc.DSDataImpl;
import com.nornemex.legacydatasrc.LegacyPair;

import org.junit.jupiter.api.Test;

class PatternTest
{
    @Test
    void addPatternRenamesMatchingSubjectsOnTheWireAndBack() throws Exception
    {
        try (LegacyPair pair = new LegacyPair("", "add-pattern /I/%s /E/%s\n").start())
        {
            pair.consumer.getRequestDiscardOperations().requestObjects(new String[] { "/I/A", "/X/B" });
            // The request for /I/A reaches the provider as /E/A, with %s carrying the part after
            // the prefix, while /X/B matches no pattern and goes out as is.
            assertEquals("request 0 [/E/A, /X/B]", pair.providerEvents.await("request"));
            new DSDataImpl(pair.provider, "/E/A").sendToPeer(0);
            // The provider's update for /E/A arrives at the consumer under the consumer's own name
            // /I/A.
            assertEquals("update 0 /I/A", pair.consumerEvents.await("update"));
            new DSDataImpl(pair.provider, "/X/B").sendToPeer(0);
            assertEquals("update 0 /X/B", pair.consumerEvents.await("update"));
        }
    }
}
