package com.nornemex.legacydatasrc.logging;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;

import org.junit.jupiter.api.Test;

class RotationRulesTest {

    private static final long MINUTE = 60L * 1000L;

    private static long at(int hour, int minute) {
        return LocalDateTime.of(2024, 3, 6, hour, minute).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    @Test
    void nextRotationIsTheNextCycleTimeAfterNow() {
        assertEquals(55 * MINUTE, LogScheduleCalculator.calculateCycleTime(15, 60, at(10, 20)));
        assertEquals(60 * MINUTE, LogScheduleCalculator.calculateCycleTime(240, 1440, at(3, 0)));
        // Exactly at the rotation time the next one is a whole period away, never zero.
        assertEquals(1440 * MINUTE, LogScheduleCalculator.calculateCycleTime(240, 1440, at(4, 0)));
    }

    @Test
    void strftimeFormatsTheSuffixCodes() {
        Date sunday = new Date(LocalDateTime.of(2000, 12, 31, 12, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
        assertEquals(".2000-12-31.7%H", new Strftime(".%Y-%m-%d.\\%u%H").format(sunday));
    }
}
