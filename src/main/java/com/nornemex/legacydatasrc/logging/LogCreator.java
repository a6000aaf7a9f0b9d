/*
 * Holds logging settings as raw strings and turns them on request into checked values: a log file
 * name with its placeholders expanded, a size limit, a file count, cycle timing and an offset.
 * Each getter parses and checks its string when called and throws IllegalArgumentException on
 * null, non-numeric or out-of-range input. Errors therefore show up when a value is first read,
 * not at construction. Only the suffix rotation flag is computed in the constructor. Subclasses
 * read the protected fields and getters.
 */
package com.nornemex.legacydatasrc.logging;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Logger;

@Deprecated
public class LogCreator {
    protected final Logger logger;
    protected final String applicationName;
    protected final String maxSize;
    protected final String cyclePeriod;
    protected final String cycleTime;
    protected final String count;
    protected final String rotateLogOnStartup;
    protected final String patternType;
    protected final String patternString;
    
    protected final String suffix;
    protected final String logCycleOffset;
    protected final boolean suffixRotation;
    
    @Deprecated
    protected LogCreator(Logger logger, String applicationName, String maxSize, String cyclePeriod, String cycleTime,
            String count, String rotateLogOnStartup, String patternType, String patternString) {
        // Passes an empty suffix, so suffix rotation is off for objects built this way.
        this(logger, applicationName, maxSize, cyclePeriod, cycleTime, count, rotateLogOnStartup, patternType,
                patternString, "", "");
    }

    protected LogCreator(Logger logger, String applicationName, String maxSize, String cyclePeriod, String cycleTime,
            String count, String rotateLogOnStartup, String patternType, String patternString, String suffix, String logCycleOffset) {
        this.logger = logger;
        this.applicationName = applicationName;
        this.maxSize = maxSize;
        this.cyclePeriod = cyclePeriod;
        this.cycleTime = cycleTime;
        this.count = count;
        this.rotateLogOnStartup = rotateLogOnStartup;
        this.patternType = patternType;
        this.patternString = patternString;
        
        this.suffix = suffix;
        this.logCycleOffset = logCycleOffset;
        // The suffix must be non-null, since isEmpty is called on it; any non-empty suffix turns
        // suffix rotation on.
        this.suffixRotation = !suffix.isEmpty();
    }

    @Deprecated
    protected String getFileName() {
        // Both checks run before any expansion, so a null or unknown patternType fails before the
        // pattern is touched.
        validatePatternType();
        validatePatternString();

        return generateFileName(patternType, patternString, applicationName);
    }

    @Deprecated
    private void validatePatternType() {
        throwIfNull(patternType, "patternType");

        if (!"text".equals(patternType) && !"date".equals(patternType)) {
            throw new IllegalArgumentException("patternType must be either 'text' or 'date'");
        }
    }

    @Deprecated
    private void validatePatternString() {
        throwIfNull(patternString, "patternString");
    }

    @Deprecated
    private String generateFileName(String patternType, String patternString, String applicationName) {
        // In date mode the pattern goes through SimpleDateFormat first and placeholders are
        // replaced afterwards. Letters after a percent sign are read as format letters unless
        // quoted, so a pattern such as "'%n'-yyyyMMdd" keeps %n for the next step, which turns it
        // into the application name.
        if (patternType.equals("date")) {
            String dateFormattedPattern = formatDate(patternString);
            return generateFileName(dateFormattedPattern, applicationName);
        } else {
            return generateFileName(patternString, applicationName);
        }
    }

    @Deprecated
    private String formatDate(String patternString) {
        try {
            // Uses the current time, so the name depends on when getFileName is called. An invalid
            // pattern makes the SimpleDateFormat constructor throw, and the error is rethrown with
            // the pattern in its message.
            return new SimpleDateFormat(patternString).format(new Date());
        } catch (Exception e) {
            throw new IllegalArgumentException("Error formatting date patternString: " + patternString, e);
        }
    }

    @Deprecated
    private String generateFileName(String patternString, String applicationName) {
        // Each placeholder is replaced at every place it occurs. For example, "%t/%a.log" with
        // application "svc" becomes the temp directory followed by "/svc.log". The host name is
        // looked up on every call, even when the pattern has no %h.
        String result = patternString.replace("%t", System.getProperty("java.io.tmpdir"));
        result = result.replace("%u", System.getProperty("user.home"));
        result = result.replace("%h", getHostName());
        result = result.replace("%r", System.getProperty("user.dir"));
        result = result.replace("%n", applicationName);
        result = result.replace("%a", applicationName);
        return result;
    }

    @Deprecated
    private String getHostName() {
        try {
            // If the local host cannot be resolved, the literal "UnknownHost" goes into the name
            // and no exception is thrown.
            return InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            return "UnknownHost";
        }
    }

    @Deprecated
    protected boolean getRotateLogOnStartup() {
        // Yields true only for "true" in any letter case; null and every other value give false.
        return Boolean.parseBoolean(rotateLogOnStartup);
    }

    @Deprecated
    protected long getMaxSize() {
        // Zero passes this check; only negative values are rejected.
        long maxSize = parseLong(this.maxSize, "maxSize");
        throwIfLessThanZero(maxSize, "maxSize");
        return maxSize;
    }

    @Deprecated
    protected int getNumberOfFiles() {
        // The count must be at least 1.
        int numberOfFiles = parseInt(count, "count");
        throwIfLessThanOrEqualToZero(numberOfFiles, "count");

        return numberOfFiles;
    }

    @Deprecated
    protected long getTimeToFirstCycleMs() {
        // A non-negative cycleTime is passed, together with the checked cycle period, to
        // LogScheduleCalculator.calculateCycleTime.
        long cycleTime = parseLong(this.cycleTime, "cycleTime");
        throwIfLessThanZero(cycleTime, "cycleTime");
        
        return LogScheduleCalculator.calculateCycleTime(cycleTime, getCyclePeriod());
    }
    
    protected long getOffset() {
        // No range check is applied, so zero and negative offsets are returned as parsed.
        return parseLong(logCycleOffset, "logCycleOffset");
    }

    @Deprecated
    protected long getCyclePeriodMs() {
        // The period is taken in minutes; the largest allowed value, 1440, gives 86,400,000 ms.
        return getCyclePeriod() * 60 * 1000;
    }

    @Deprecated
    private long getCyclePeriod() {
        // Valid range is 1 to 1440 inclusive.
        long cyclePeriod = parseLong(this.cyclePeriod, "cyclePeriod");
        throwIfLessThanOrEqualToZero(cyclePeriod, "cyclePeriod");
        if (cyclePeriod > 1440) {
            throw new IllegalArgumentException("Cannot set cyclePeriod greater than a day");
        }
        return cyclePeriod;
    }

    @Deprecated
    private int parseInt(String number, String name) {
        throwIfNull(number, name);

        try {
            // A NumberFormatException is rethrown as IllegalArgumentException naming the setting
            // and its raw value, matching the other checks.
            return Integer.parseInt(number);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Cannot set " + name + " to " + number, e);
        }
    }

    @Deprecated
    private long parseLong(String number, String name) {
        throwIfNull(number, name);

        try {
            return Long.parseLong(number);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Cannot set " + name + " to " + number, e);
        }
    }

    @Deprecated
    protected void throwIfNull(Object object, String name) {
        if (object == null) {
            throw new IllegalArgumentException("Cannot set " + name + " to null");
        }
    }

    @Deprecated
    protected void throwIfLessThanZero(long object, String name) {
        if (object < 0) {
            throw new IllegalArgumentException("Cannot set " + name + " to less than zero");
        }
    }

    @Deprecated
    protected void throwIfLessThanOrEqualToZero(long object, String name) {
        if (object <= 0) {
            throw new IllegalArgumentException("Cannot set " + name + " to less than or equal to zero");
        }
    }

    public boolean isSuffixRotation() {
        return suffixRotation;
    }
    
}
