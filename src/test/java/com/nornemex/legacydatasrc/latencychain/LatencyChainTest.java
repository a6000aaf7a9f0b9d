/*
 * Only the consumer has latency chains enabled, with T0, TS and EV as fields 9001 to 9003. The
 * provider sends an update on A that carries T0 and one on B that does not; the consumer's
 * listener must see A with an EV entry and a TS value appended, and B unchanged.
 */
package com.nornemex.legacydatasrc.latencychain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nornemex.legacydatasrc.DSDataImpl;
import com.nornemex.legacydatasrc.LegacyPair;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

class LatencyChainTest
{
    @Test
    void aReceivedUpdateCarryingTheInitialTimestampGetsAnEntryAppended() throws Exception
    {
        try (LegacyPair pair = new LegacyPair("", "latency-chain-enable true\nlatency-chain-init-ts-field T0\n"
                + "latency-chain-list-ts-field TS\nlatency-chain-list-event-field EV\n"
                + "add-field T0 9001\nadd-field TS 9002\nadd-field EV 9003\n").start())
        {
            // The provider's request event is awaited before sending, so the updates go to a
            // consumer that has already asked for A and B.
            pair.consumer.getRequestDiscardOperations().requestObjects(new String[] { "A", "B" });
            pair.providerEvents.await("request");
            long start = System.currentTimeMillis() - 50;
            DSDataImpl timed = new DSDataImpl(pair.provider, "A");
            timed.addData(9001, start);
            timed.sendToPeer(0);
            DSDataImpl untimed = new DSDataImpl(pair.provider, "B");
            untimed.addData(22, "1.5");
            untimed.sendToPeer(0);

            // The event names the application, "datasource" when none is given.
            String received = pair.consumerEvents.await("update");
            // The appended fields follow T0 as EV then TS; TS is expected to be at least 50,
            // matching start being backdated by 50 ms.
            Matcher entry = Pattern.compile("update 0 A 9001=" + start + " 9003=datasource_Entry 9002=(\\d+)").matcher(received);
            assertTrue(entry.matches(), received);
            assertTrue(Long.parseLong(entry.group(1)) >= 50);
            assertEquals("update 0 B 22=1.5", pair.consumerEvents.await("update"));
        }
    }
}
