/*
 * Exercises the event log two ways: through EventLogCreator, which attaches handlers to a named
 * logger from string settings, and through an EventLogHandler built directly. The first test
 * checks line format, level filtering and rotation by size. The second checks rotation by time to
 * a weekday suffix. Each test releases its handlers or timers in finally, so files and timer
 * threads do not outlive the temporary directory.
 */
package com.nornemex.legacydatasrc.logging.application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nornemex.legacydatasrc.LegacyPair;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EventLogTest {

    @TempDir
    Path dir;

    @Test
    void writesNativeLinesAndRotatesBySize() throws Exception {
        Logger logger = Logger.getLogger("test.eventlog.size");
        // With level DEBUG the FINE record is written and FINEST is not, and %a in the path
        // becomes the name "app", giving app.log.
        new EventLogCreator(logger, "app", "400", "1440", "240", "3", "false", "DEBUG", "true", "false",
                "text", dir + "/%a.log", "", "-1").createEventLog();
        try {
            logger.log(Level.FINE, "Connected to peer {0} on {1}:{2}", new Object[] { 3, "host", "25000" });
            logger.finest("not logged");
            Exception boom = new IllegalStateException("boom");
            // An empty stack trace keeps the exception output to one line, so the file holds
            // exactly three lines: two records and the exception's text.
            boom.setStackTrace(new StackTraceElement[0]);
            logger.log(Level.WARNING, "failed", boom);

            List<String> lines = Files.readAllLines(dir.resolve("app.log"));
            assertEquals(3, lines.size(), lines.toString());
            // Each record line starts with a date-time to the millisecond and a numeric zone
            // offset, then the level name; the {0}, {1} and {2} parameters are substituted into
            // the message.
            String time = "\\d{4}/\\d\\d/\\d\\d-\\d\\d:\\d\\d:\\d\\d\\.\\d{3} [+-]\\d{4}: ";
            assertTrue(lines.get(0).matches(time + "FINE: Connected to peer 3 on host:25000"), lines.get(0));
            assertTrue(lines.get(1).matches(time + "WARNING: failed"), lines.get(1));
            assertEquals("java.lang.IllegalStateException: boom", lines.get(2));

            for (int i = 0; i < 30; i++) {
                logger.info("record " + i);
            }
            // Thirty short records rotate the file at least twice, yet with these settings no
            // third old file is kept.
            assertTrue(new File(dir.toFile(), "app.log.1").exists());
            assertTrue(new File(dir.toFile(), "app.log.2").exists());
            assertFalse(new File(dir.toFile(), "app.log.3").exists());
        } finally {
            // Logger.getLogger returns a shared logger, so its handlers are closed and removed
            // here or they would keep writing into the removed directory during later tests.
            for (Handler handler : logger.getHandlers()) {
                handler.close();
                logger.removeHandler(handler);
            }
        }
    }

    @Test
    void rotatesByTimeToStrftimeSuffix() throws Exception {
        String base = dir + "/datasource.log";
        // ISO day of week, 1 for Monday to 7 for Sunday, the same number that %u gives in
        // strftime.
        int weekday = LocalDate.now().getDayOfWeek().getValue();
        // The configuration's default suffix, with its backslash.
        EventLogHandler handler = new EventLogHandler(base, 50, 60000, ".\\%u", -1);
        try {
            handler.publish(new LogRecord(Level.INFO, "before rotation"));
            File rotated = new File(base + "." + weekday);
            // Rotation runs on a timer, so the test polls until the weekday file appears rather
            // than forcing it.
            LegacyPair.waitUntil("not rotated", rotated::exists);
            handler.publish(new LogRecord(Level.INFO, "after rotation"));
            assertTrue(Files.readString(rotated.toPath()).contains("before rotation"));
            // Records written after rotation go to the base name again and never into the rotated
            // file.
            assertFalse(Files.readString(rotated.toPath()).contains("after rotation"));
            assertTrue(Files.readString(Path.of(base)).contains("after rotation"));
        } finally {
            handler.getAllTimers().forEach(timer -> timer.cancel());
            handler.close();
        }
    }
}
