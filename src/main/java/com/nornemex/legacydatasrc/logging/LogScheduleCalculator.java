package com.nornemex.legacydatasrc.logging;

import java.time.Instant;
import java.time.ZoneId;

/**
 * Works out when a time-based log rotation first runs. The rotation times are
 * <code>cycleTime</code> minutes after local midnight and every <code>cyclePeriod</code> minutes
 * from there; for example time 240 with period 1440 rotates daily at 04:00, and time 15 with period
 * 60 at a quarter past every hour. The timer then runs at a fixed rate, so across a daylight saving
 * change a daily rotation moves by one hour until the next start.
 */
public final class LogScheduleCalculator {

    private static final long MILLISEC_IN_MIN = 60L * 1000L;

    private LogScheduleCalculator() {
    }

    /**
     * @return milliseconds from now to the next rotation time, always greater than zero
     */
    public static long calculateCycleTime(long cycleTimeMinutes, long cyclePeriodMinutes) {
        return calculateCycleTime(cycleTimeMinutes, cyclePeriodMinutes, System.currentTimeMillis());
    }

    static long calculateCycleTime(long cycleTimeMinutes, long cyclePeriodMinutes, long now) {
        ZoneId zone = ZoneId.systemDefault();
        long midnight = Instant.ofEpochMilli(now).atZone(zone).toLocalDate().atStartOfDay(zone).toInstant().toEpochMilli();
        long first = midnight + (cycleTimeMinutes % cyclePeriodMinutes) * MILLISEC_IN_MIN;
        while (first <= now) {
            first += cyclePeriodMinutes * MILLISEC_IN_MIN;
        }
        return first - now;
    }
}
