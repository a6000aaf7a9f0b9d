package com.nornemex.legacydatasrc.logging;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Date;

/**
 * Formats a date with a C <code>strftime</code> pattern in the default time zone. Only the codes
 * that log suffixes use are known: <code>%Y</code> (year), <code>%m</code> (month 01-12),
 * <code>%d</code> (day of the month 01-31) and <code>%u</code> (weekday, Monday 1 to Sunday 7); any
 * other code is copied through unchanged. A backslash just before <code>%</code> is dropped, so the
 * configuration default <code>.\%u</code> reads as <code>.%u</code>.
 */
public class Strftime {

    private final String pattern;

    public Strftime(String pattern) {
        this.pattern = pattern.replace("\\%", "%");
    }

    public String format(Date date) {
        ZonedDateTime time = date.toInstant().atZone(ZoneId.systemDefault());
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (c != '%' || i + 1 == pattern.length()) {
                result.append(c);
                continue;
            }
            char code = pattern.charAt(++i);
            switch (code) {
              case 'Y':
                  result.append(time.getYear());
                  break;
              case 'm':
                  result.append(String.format("%02d", time.getMonthValue()));
                  break;
              case 'd':
                  result.append(String.format("%02d", time.getDayOfMonth()));
                  break;
              case 'u':
                  result.append(time.getDayOfWeek().getValue());
                  break;
              default:
                  result.append('%').append(code);
            }
        }
        return result.toString();
    }
}
