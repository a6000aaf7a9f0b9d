package com.nornemex.server.logging;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * Formats a record as one line, <code>&lt;time&gt;: &lt;LEVEL&gt;: &lt;message&gt;</code>, with
 * the message parameters filled in, followed by the stack trace of its throwable if it has one.
 * The time reads <code>yyyy/MM/dd-HH:mm:ss</code> in the local time zone, with
 * <code>.SSS</code> and the zone offset <code>Z</code> added as the constructor asks.
 */
public class NativeFormatter extends Formatter {

    private static final String LINE_SEPARATOR = System.lineSeparator();

    private final DateTimeFormatter timeFormat;

    public NativeFormatter(boolean showMillis, boolean showTimeZone) {
        String pattern = "yyyy/MM/dd-HH:mm:ss" + (showMillis ? ".SSS" : "") + (showTimeZone ? " Z" : "");
        timeFormat = DateTimeFormatter.ofPattern(pattern).withZone(ZoneId.systemDefault());
    }

    @Override
    public String format(LogRecord record) {
        StringBuilder line = new StringBuilder();
        line.append(timeFormat.format(record.getInstant())).append(": ");
        line.append(record.getLevel().getName()).append(": ");
        line.append(formatMessage(record)).append(LINE_SEPARATOR);
        if (record.getThrown() != null) {
            StringWriter trace = new StringWriter();
            record.getThrown().printStackTrace(new PrintWriter(trace));
            line.append(trace);
        }
        return line.toString();
    }
}
