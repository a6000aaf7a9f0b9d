package com.nornemex.legacydatasrc.logging.application;

import com.nornemex.legacydatasrc.logging.ErrorHandler;
import com.nornemex.legacydatasrc.logging.RotatingOutputStream;

import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.StreamHandler;

/**
 * The handler of what is to happen in the event log.
 * @deprecated
 */
@Deprecated
public class EventLogHandler extends StreamHandler
{
    private final RotatingOutputStream logRotator;

    /**
     * Sets all the required fields.
     * 
     * @param baseFileName
     *            the name of the file name which this log is going to be written to
     * @param count
     *            the number of files to rotate through
     * @param rotateLogOnStartUp
     *            set to <code>true</code> if the log is to rotate on start up
     * @param maxSize
     *            the max size of the file
     * @throws SecurityException
     *             the exception will be thrown when {@link RotatingOutputStream} is called
     * @throws IOException
     *             the exception will be thrown when {@link RotatingOutputStream} is called
     * @deprecated
     */
    @Deprecated
    EventLogHandler(String baseFileName, int count, boolean rotateLogOnStartUp, long maxSize) throws SecurityException,
            IOException
    {
        // Rotation errors from the stream are printed to standard error rather than sent through
        // java.util.logging.
        logRotator = new RotatingOutputStream(new SystemErrorHandler(), baseFileName, count, rotateLogOnStartUp,
                maxSize);
        // StreamHandler writes through this stream, so closing the handler also closes the
        // rotator.
        setOutputStream(logRotator);
    }

    /**
     * Sets all the required fields.
     * 
     * @param baseFileName
     *            the name of the file name which this log is going to be written to
     * @param count
     *            the number of files to rotate through
     * @param rotateLogOnStartUp
     *            set to <code>true</code> if the log is to rotate on start up
     * @param timeToFirstCycleMs
     *            the first offset of the log rotation in milliseconds
     * @param cyclePeriodMs
     *            the period of the cycle for the log rotation
     * @throws SecurityException
     *             the exception will be thrown when {@link RotatingOutputStream} is called
     * @throws IOException
     *             the exception will be thrown when {@link RotatingOutputStream} is called
     * @deprecated
     */
    @Deprecated
    EventLogHandler(String baseFileName, int count, boolean rotateLogOnStartUp,
            long timeToFirstCycleMs, long cyclePeriodMs) throws SecurityException, IOException
    {
        logRotator = new RotatingOutputStream(new SystemErrorHandler(), baseFileName, count, rotateLogOnStartUp,
                timeToFirstCycleMs, cyclePeriodMs);
            
        setOutputStream(logRotator);
    }

    /**
     * Initialises the output stream.
     * 
     * @param baseFileName
     *            the name of the file name which this log is going to be written to
     * @param timeToFirstCycleMs
     *            the period before the first cycle of suffix rotation should take place
     * @param cyclePeriodMs
     *            the time in milliseconds between each cycle of suffix rotation
     * @param suffix
     *            the suffix used on the archive file
     * @param logCycleOffsetSecs
     *            the number of seconds after the hour cycle that the rotation should take place
     * @throws SecurityException
     *             the exception will be thrown when {@link RotatingOutputStream} is called
     * @throws IOException
     *             the exception will be thrown when {@link RotatingOutputStream} is called
     */
    EventLogHandler(String baseFileName, long timeToFirstCycleMs, long cyclePeriodMs,
            String suffix, long logCycleOffsetSecs) throws SecurityException, IOException
    {
        // Suffix mode takes no file count or rotate-on-startup flag. Its offset is in seconds,
        // while the other times are in milliseconds.
        logRotator = new RotatingOutputStream(new SystemErrorHandler(), baseFileName,
            timeToFirstCycleMs, cyclePeriodMs, suffix, logCycleOffsetSecs);
        setOutputStream(logRotator);
    }

    /**
     * Writes the log to the output stream.
     * 
     * @param logRecord
     *            the record which is to be logged
     * @deprecated
     */
    @Deprecated
    @Override synchronized public void publish(LogRecord logRecord)
    {
        // StreamHandler.publish leaves output buffered. Flushing after each record puts every
        // record in the file straight away, at the cost of one flush per record.
        super.publish(logRecord);
        flush();
    }

    /* (non-Javadoc)
     * @see java.util.logging.StreamHandler#close()
     * @deprecated
     */
    @Deprecated
    @Override
    public void close() throws SecurityException
    {
        // StreamHandler.close flushes, writes the formatter's tail and closes the underlying
        // stream, which here is the rotator.
        super.close();
    }
    
    /**
     * Gets all active timers this logger is using.
     * 
     * @return a <code>List&lt;Timer&gt;</code> representing the timers that are actively being used by the log rotator
     * @deprecated
     */
    @Deprecated
    public List<Timer> getAllTimers()
    {
        // Returns whatever list the rotator gives; no copy is made here.
        return logRotator.getAllTimers();
    }

    /**
     * Handles the case where there is an error from the logger handler.
     */
    @Deprecated
    private static class SystemErrorHandler implements ErrorHandler
    {
        public void error(Level level, String string)
        {
            // The level is ignored; every error is printed the same way.
            System.err.println(string);
        }
    }
}
