/*
 * Shows the hand-over that QueueHandler supports. Records logged on a temporary logger are held,
 * then the handler is closed and the held records are replayed into the real logger. Flush then
 * empties the queue. A record logged after close is not kept, and replayed records keep their
 * original source class.
 */
package com.nornemex.server.logging;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;

class QueueHandlerTest {

    @Test
    void keepsRecordsUntilReplayedAndFlushDropsThem() {
        // The temporary logger of LegacyDataSource.initialiseTemporaryLogger.
        QueueHandler queue = new QueueHandler();
        Logger temporary = Logger.getAnonymousLogger();
        temporary.setLevel(Level.ALL);
        temporary.setUseParentHandlers(false);
        temporary.addHandler(queue);
        // Both records are queued because the temporary logger passes every level.
        temporary.fine("first");
        temporary.warning("second");

        // setLogger: close, then replay into the real logger, then flush.
        List<LogRecord> received = new ArrayList<LogRecord>();
        Logger real = Logger.getAnonymousLogger();
        real.setLevel(Level.ALL);
        real.setUseParentHandlers(false);
        real.addHandler(new Handler() {
            @Override public void publish(LogRecord record) { received.add(record); }
            @Override public void flush() { }
            @Override public void close() { }
        });
        queue.close();
        // Logged after close, so it is neither queued nor replayed, and only two records arrive.
        temporary.info("after close");
        for (Object record : queue.getLogRecords()) {
            real.log((LogRecord) record);
        }
        queue.flush();

        assertEquals(2, received.size());
        assertEquals("first", received.get(0).getMessage());
        assertEquals("second", received.get(1).getMessage());
        // The source class was taken when the record was first logged in this test class, not when
        // it was replayed.
        assertEquals(QueueHandlerTest.class.getName(), received.get(0).getSourceClassName());
        // After flush the queue returns an empty array.
        assertEquals(0, queue.getLogRecords().length);
    }
}
