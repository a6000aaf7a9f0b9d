package com.nornemex.legacydatasrc.logging.packet;

import com.nornemex.legacydatasrc.logging.ErrorHandler;
import com.nornemex.legacydatasrc.logging.RotatingOutputStream;

import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Handles the creation of the packet log.
 * @deprecated
 */
@Deprecated
public class PacketLogImpl implements PacketLog
{
    /**
     * getHeader pads or truncates the header to exactly this many chars; the 16-char HEADER_STRING
     * leaves 64 for the application name.
     */
    public static final int HEADER_SIZE = 80;
    public static final String HEADER_STRING = "DSBLog packet v5";

    private final Logger logger;
    private final RotatingOutputStream logRotator;
    /**
     * Read and set only in flush, under the logRotator lock.
     */
    private boolean doneHeader;

    /**
     * Sets all the fields.
     * 
     * @param applicationName
     *            the name of the application
     * @param logger
     *            the logger to log from
     * @param fileName
     *            the name of the file
     * @param numFiles
     *            the number of files to roll through
     * @param logRotate
     *            set to <code>true</code> to rotate on startup
     * @param maxSize
     *            the max size of the file
     * @throws IOException
     *             to be thrown from the creation of {@link RotatingOutputStream}
     * @deprecated
     */
    @Deprecated
    PacketLogImpl(String applicationName, Logger logger, String fileName, int numFiles, boolean logRotate,
            long maxSize) throws IOException
    {
        this.logger = logger;
        // The header is built once and handed to the rotator.
        String header = getHeader(applicationName);
        // Rotation errors are reported through the same logger this log was given.
        ErrorHandler errorHandler = new LoggerErrorHandler(logger);
        this.logRotator = new RotatingOutputStream(errorHandler, header, fileName, numFiles, logRotate, maxSize);
    }

    /**
     * Sets all the fields.
     * 
     * @param applicationName
     *            the name of the application
     * @param logger
     *            the logger to log from
     * @param fileName
     *            the name of the file
     * @param numFiles
     *            the number of files to roll through
     * @param logRotate
     *            set to <code>true</code> to rotate on startup
     * @param timeToFirstCycleMs
     *            the period of the first cycle of the rotation
     * @param cyclePeriodMs
     *            the period between cycles
     * @throws IOException
     *             to be thrown from the creation of {@link RotatingOutputStream}
     * @deprecated
     */
    @Deprecated
    PacketLogImpl(String applicationName, Logger logger, String fileName, int numFiles, boolean logRotate, long timeToFirstCycleMs,
            long cyclePeriodMs) throws IOException
    {
        this.logger = logger;
        String header = getHeader(applicationName);
        ErrorHandler errorHandler = new LoggerErrorHandler(logger);
        this.logRotator = new RotatingOutputStream(errorHandler, header, fileName, numFiles, logRotate,
                timeToFirstCycleMs, cyclePeriodMs);
    }

    /**
     * Initialises the log output stream.
     * 
     * @param applicationName
     *            the name of the application
     * @param logger
     *            the logger to log from
     * @param fileName
     *            the name of the file
     * @param timeToFirstCycleMs
     *            the period of the first cycle of the rotation
     * @param cyclePeriodMs
     *            the period between cycles
     * @param suffix
     *            the suffix used in the name of the file of logs archived.
     * @param logCycleOffsetSecs
     *            the number of seconds after the hour cycle that the rotation should take place
     * @throws SecurityException
     *             the exception will be thrown if the rotating output stream security blocks the process
     * @throws IOException
     *             to be thrown from the creation of {@link RotatingOutputStream}
     */
    PacketLogImpl(String applicationName, Logger logger, String fileName, long timeToFirstCycleMs,
            long cyclePeriodMs, String suffix, long logCycleOffsetSecs) throws SecurityException,
                                                                              IOException
    {
        this.logger = logger;
        String header = getHeader(applicationName);
        ErrorHandler errorHandler = new LoggerErrorHandler(logger);
        this.logRotator = new RotatingOutputStream(errorHandler, header, fileName,
            timeToFirstCycleMs, cyclePeriodMs, suffix, logCycleOffsetSecs);
    }
    
    /**
     * Initialises the header variable.
     * 
     * @param applicationName
     *            the name of the application
     * @return a <code>String</code> representing the build up of the header
     * @deprecated
     */
    @Deprecated
    private String getHeader(String applicationName)
    {
        StringBuilder header = new StringBuilder(HEADER_STRING);
        header.append(applicationName);
        // Shorter text is padded with char 0 and longer text is cut off. For example, "App" gives
        // 19 chars followed by 61 zero chars. A null name appends the text "null".
        header.setLength(HEADER_SIZE);
        return header.toString();
    }

    /**
     * Gets the base file name for the packet log.
     * 
     * @return a <code>String</code> of the base file name
     * @deprecated
     */
    @Deprecated
    @Override public String getPacketLogFileName()
    {
        return logRotator.getBaseFileName();
    }

    /** 
     * Write method to store the data to the log file.
     * 
     * @see com.nornemex.legacydatasrc.logging.packet.PacketLog#write(com.nornemex.legacydatasrc.logging.packet.PacketLogEntry)
     * @param entry The packetlog entry to write to file
     * @throws IOException
     *             if the entry cannot be written to the log
     * @deprecated
     */
    @Deprecated
    @Override public void write(PacketLogEntry entry) throws IOException
    {
        // The entry is serialised at write time, so later changes to it do not affect what was
        // written.
        logRotator.write(entry.toBytes());
    }

    /** 
     * {@inheritDoc}
     * @see com.nornemex.legacydatasrc.logging.packet.PacketLog#write(byte[])
     * @deprecated
     */
    @Deprecated
    @Override public void write(byte[] buff) throws IOException
    {
        logRotator.write(buff);
    }

    /** 
     * {@inheritDoc}
     * @see com.nornemex.legacydatasrc.logging.packet.PacketLog#write(byte[], int, int)
     * @deprecated
     */
    @Deprecated
    @Override public void write(byte[] buffer, int offset, int length) throws IOException
    {
        logRotator.write(buffer, offset, length);
    }

    /** 
     * {@inheritDoc}
     * @see com.nornemex.legacydatasrc.logging.packet.PacketLog#close()
     * @deprecated
     */
    @Deprecated
    @Override public void close()
    {
        try
        {
            // Locks the rotator as flush does; the nested flush re-enters the same lock.
            synchronized (logRotator)
            {
                // Flushing first runs the one-time header step if nothing has been flushed yet.
                flush();
                logRotator.close();
            }
        }
        catch (IOException e)
        {
            // A close failure is logged and swallowed, so close never throws.
            logger.log(Level.WARNING, "Error closing packet log", e);
        }
    }

    /** 
     * {@inheritDoc}
     * @see com.nornemex.legacydatasrc.logging.packet.PacketLog#flush()
     * @deprecated
     */
    @Deprecated
    @Override public void flush() throws IOException
    {
        synchronized (logRotator)
        {
            // Runs once per instance, under the rotator's lock, on the first flush or close.
            if (!doneHeader)
            {
                logRotator.write("".getBytes());
                doneHeader = true;
            }
            logRotator.flush();
        }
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
     * Handles all logger errors that come up.
     */
    @Deprecated
    private static class LoggerErrorHandler implements ErrorHandler
    {
        private final Logger logger;

        public LoggerErrorHandler(Logger logger)
        {
            this.logger = logger;
        }

        public void error(Level level, String string)
        {
            // The level from the rotator is passed through unchanged.
            logger.log(level, string);
        }
    }

}
