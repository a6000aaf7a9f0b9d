package com.nornemex.legacydatasrc.logging.application;

import com.nornemex.legacydatasrc.logging.LogCreator;
import com.nornemex.server.logging.NativeFormatter;

import java.io.IOException;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Creates an event log from the given configuration.
 * @deprecated
 */
@Deprecated
public class EventLogCreator extends LogCreator
{
    private final String level;
    private final String defaultHandler;
    private final String useParentHandlers;

    /**
     * Sets the fields as required.
     * 
     * @param logger
     *            the logger this log will send to
     * @param applicationName
     *            the name of the application
     * @param maxSizeStr
     *            the maximum size of the file
     * @param cyclePeriodStr
     *            set if you want the log to rotate by period
     * @param cycleTimeStr
     *            the offset that the log should rotate
     * @param countStr
     *            the number of files to rotate through
     * @param rotateLogOnStartupStr
     *            set to <code>true</code> to rotate the log on start up
     * @param levelStr
     *            how finely the logging goes
     * @param defaultHandlerStr
     *            set to <code>true</code> to add the event log handler to the logger
     * @param useParentHandlersStr
     *            set to <code>true</code> if the logger should also use its parent's handlers
     * @param patternTypeStr   
     *            the type of pattern for the log
     * @param patternStringStr
     *            string specifying how the pattern should be used            
     */
    @Deprecated
    public EventLogCreator(Logger logger, String applicationName, String maxSizeStr, String cyclePeriodStr,
            String cycleTimeStr, String countStr, String rotateLogOnStartupStr, String levelStr,
                           String defaultHandlerStr, String useParentHandlersStr, String patternTypeStr, String patternStringStr)
    {
        // Older signature: passes empty strings for the suffix and cycle offset it cannot receive.
        this(logger, applicationName, maxSizeStr, cyclePeriodStr, cycleTimeStr, countStr, 
            rotateLogOnStartupStr, levelStr, defaultHandlerStr, useParentHandlersStr, 
            patternTypeStr, patternStringStr, "", "");
    }
    
    /**
     * Sets the fields as required.
     * 
     * @param logger
     *            the logger this log will send to
     * @param applicationName
     *            the name of the application
     * @param maxSizeStr
     *            the maximum size of the file
     * @param cyclePeriodStr
     *            set if you want the log to rotate by period
     * @param cycleTimeStr
     *            the offset that the log should rotate
     * @param countStr
     *            the number of files to rotate through
     * @param rotateLogOnStartupStr
     *            set to <code>true</code> to rotate the log on start up
     * @param levelStr
     *            how finely the logging goes
     * @param defaultHandlerStr
     *            set to <code>true</code> to add the event log handler to the logger
     * @param useParentHandlersStr
     *            set to <code>true</code> if the logger should also use its parent's handlers
     * @param patternTypeStr   
     *            the type of pattern for the log
     * @param patternStringStr
     *            string specifying how the pattern should be used
     * @param suffixStr
     *            allows the caller to specified the suffix that will be added onto the rolled log file.              
     * @param logCycleOffsetStr
     *            allows the caller to specify in seconds, the cycle offset, if the log is being rolled     
     */
    public EventLogCreator(Logger logger, String applicationName, String maxSizeStr, String cyclePeriodStr,
            String cycleTimeStr, String countStr, String rotateLogOnStartupStr, String levelStr,
                           String defaultHandlerStr, String useParentHandlersStr, String patternTypeStr, 
                           String patternStringStr, String suffixStr, String logCycleOffsetStr)
    {
        super(logger, applicationName, maxSizeStr, cyclePeriodStr,
                cycleTimeStr, countStr, rotateLogOnStartupStr, patternTypeStr, patternStringStr, suffixStr, logCycleOffsetStr);
        
        // The level is normalised once here, but it is parsed only in getLevel, so a bad level
        // fails only when createEventLog runs.
        this.level = normalizeLogLevels(levelStr);
        this.defaultHandler = defaultHandlerStr;
        this.useParentHandlers = useParentHandlersStr;
    }

    /**
     * Maps the older names without regard to case: DEBUG to FINE, WARN and NOTIFY to WARNING,
     * ERROR and SEVERE to SEVERE. Anything else, null included, comes back unchanged in its
     * original case and must be something Level.parse accepts, such as "INFO" or "800".
     */
    private String normalizeLogLevels(String levelString)
    {
        if ("DEBUG".equalsIgnoreCase(levelString))
        {
            return Level.FINE.toString();
        }
        else if ("WARN".equalsIgnoreCase(levelString))
        {
            return Level.WARNING.toString();
        }
        else if ("NOTIFY".equalsIgnoreCase(levelString))
        {
            return Level.WARNING.toString();
        }
        else if ("ERROR".equalsIgnoreCase(levelString))
        {
            return Level.SEVERE.toString();
        }
        else if ("SEVERE".equalsIgnoreCase(levelString))
        {
            return Level.SEVERE.toString();
        }
        else
        {
            return levelString;
        }
    }

    /**
     * Creates an event log using the information from the configuration.
     * @deprecated
     */
    @Deprecated
    public void createEventLog()
    {
        try
        {
            // Boolean.parseBoolean is true only for "true" in any case; null or any other text
            // gives false.
            logger.setUseParentHandlers(Boolean.parseBoolean(useParentHandlers));
            // The existing-handler check keeps repeated calls from attaching a second file handler
            // to the same logger.
            if (Boolean.parseBoolean(defaultHandler) && doesNotHaveEventLogHandler())
            {
                createEventLogHandler();
            }
            // The level is set last, so if it fails to parse, a handler added above stays attached
            // to the logger.
            logger.setLevel(getLevel());
        }
        catch (Exception errorWithConfig)
        {
            // Every failure, including an IOException from opening the file, surfaces as an
            // unchecked exception whose message carries the whole configuration.
            throw new IllegalStateException(getErrorAllConfig(), errorWithConfig);
        }
    }

    @Deprecated
    private boolean doesNotHaveEventLogHandler()
    {
        // Only handlers attached directly to this logger are checked, not those of its parents.
        for (Handler handler : logger.getHandlers())
        {
            if (handler instanceof EventLogHandler)
            {
                return false;
            }
        }
        return true;
    }

    @Deprecated
    private Level getLevel()
    {
        throwIfNull(level, "level");
        try
        {
            return Level.parse(level);
        }
        catch (IllegalArgumentException e)
        {
            // Rethrown so the message names the rejected value; the original exception is kept as
            // the cause.
            throw new IllegalArgumentException("Cannot set level to " + level, e);
        }
    }

    @Deprecated
    private void createEventLogHandler() throws IOException
    {
        String fileName = getFileName();
        int numberOfFiles = getNumberOfFiles();
        boolean rotateLogOnStartup = getRotateLogOnStartup();
        long maxSize = getMaxSize();
        
        // Three modes. Suffix rotation ignores count, maxSize and rotate-on-startup. Otherwise a
        // non-zero maxSize rotates by size, and zero rotates by time.
        if (isSuffixRotation())
        {
            long cyclePeriodMs = getCyclePeriodMs();
            long timeToFirstCycleMs = getTimeToFirstCycleMs();            
            setHandler(new EventLogHandler(fileName, timeToFirstCycleMs, cyclePeriodMs, suffix, getOffset()));
        }
        else
        {
            if (maxSize != 0)
            {
                setHandler(new EventLogHandler(fileName, numberOfFiles, rotateLogOnStartup, maxSize));
            }
            else
            {
                long timeToFirstCycleMs = getTimeToFirstCycleMs();
                long cyclePeriodMs = getCyclePeriodMs();
                setHandler(new EventLogHandler(fileName, numberOfFiles, rotateLogOnStartup, timeToFirstCycleMs, cyclePeriodMs));
            }
            
        }
    }

    @Deprecated
    private void setHandler(Handler handler)
    {
        // Level.ALL on the handler leaves all filtering to the logger level set in createEventLog.
        handler.setFormatter(new NativeFormatter(true, true));
        handler.setLevel(Level.ALL);
        logger.addHandler(handler);
    }

    /**
     * Returns the configuration for the event log.
     * @deprecated
     */
    @Deprecated
    public String getErrorAllConfig()
    {
        // Reports the raw configuration strings, except level, which shows the normalised value.
        StringBuilder message = new StringBuilder("Error creating event log:");
        message.append(" maxSize=").append(maxSize);
        message.append(" cyclePeriod=").append(cyclePeriod);
        message.append(" cycleTime=").append(cycleTime);
        message.append(" count=").append(count);
        message.append(" rotateLogOnStartup=").append(rotateLogOnStartup);
        message.append(" level=").append(level);
        message.append(" default=").append(defaultHandler);
        message.append(" useParentHandlers=").append(useParentHandlers);
        message.append(" patternType=").append(patternType);
        message.append(" patternString=").append(patternString);
        return message.toString();
    }
}
