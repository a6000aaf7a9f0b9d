/*
 * Checks log-rotation helpers against fixed times that at() builds in the default time zone: the
 * delay to the next rotation, Strftime suffix codes, a suffix taken from a clock moved back by an
 * offset, and that a closed RotatingOutputStream does not recreate its file.
 */
package com.nornemex.legacydatasrc.logging;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RotationRulesTest {

    private static final long MINUTE = 60L * 1000L;

    private static long at(int hour, int minute) {
        return LocalDateTime.of(2024, 3, 6, hour, minute).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    @Test
    void nextRotationIsTheNextCycleTimeAfterNow() {
        // Offset 15 in a 60-minute period puts rotations at minute 15 of each hour; from 10:20 the
        // next is 11:15, 55 minutes on.
        assertEquals(55 * MINUTE, LogScheduleCalculator.calculateCycleTime(15, 60, at(10, 20)));
        // Offset 240 in a 1440-minute period is 04:00 daily, one hour after 03:00.
        assertEquals(60 * MINUTE, LogScheduleCalculator.calculateCycleTime(240, 1440, at(3, 0)));
        // Exactly at the rotation time the next one is a whole period away, never zero.
        assertEquals(1440 * MINUTE, LogScheduleCalculator.calculateCycleTime(240, 1440, at(4, 0)));
    }

    @Test
    void strftimeFormatsTheSuffixCodes() {
        Date sunday = new Date(LocalDateTime.of(2000, 12, 31, 12, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
        // The day is a Sunday, which %u prints as 7.
        assertEquals(".2000-12-31.7%H", new Strftime(".%Y-%m-%d.\\%u%H").format(sunday));
    }

    @Test
    void theSuffixNamesTheTimeTheOffsetInSecondsBeforeTheRotation() {
        // 00:30 less 3600 s is the day before
        assertEquals(".05", new LogRotatorWithSuffix(null, "x", ".%d", 3600, () -> new Date(at(0, 30))).getExpandedLogSuffix());
    }

    @Test
    void aClosedTimeRotatedStreamIsRotatedNoMore(@TempDir Path dir) throws Exception {
        Path log = dir.resolve("a.log");
        // The stream is closed at once; the sleeps around deleting the file give any leftover
        // rotation time to recreate it.
        new RotatingOutputStream((level, message) -> { }, log.toString(), 20, 20, ".%d", -1).close();
        Thread.sleep(100);
        Files.deleteIfExists(log);
        Thread.sleep(100);
        assertFalse(Files.exists(log));
    }
}
