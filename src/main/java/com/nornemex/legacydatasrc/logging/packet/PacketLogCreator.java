package com.nornemex.legacydatasrc.logging.packet;

import com.nornemex.legacydatasrc.logging.LogCreator;

import java.io.IOException;
import java.util.logging.Logger;

/**
 * Creates a packet log object from the configuration of the logger.
 * @deprecated
 */
@Deprecated
public class PacketLogCreator extends LogCreator
{
    private final String noPacketLog;

    /**
     * Sets everything as needed.
     * 
     * @param logger
     *            the logger messages will be sent to
     * @param applicationName
     *            the application to log
     * @param maxSize
     *            the max size of the file
     * @param cyclePeriod
     *            the period of rotation if you want it
     * @param cycleTime
     *            the offset of the log rotation
     * @param count
     *            the number of files to rotate through
     * @param noPacketLog 
     *            set to <code>true</code> if no packet log should be created
     * @param rotateLogOnStartup
     *            set to <code>true</code> to rotate the log on start up
     * @param patternType   
     *            the type of pattern for the log
     * @param patternString
     *            string specifying how the pattern should be used and any related attributes that need to be 
     *            specified for the specific pattern
     * @deprecated
     */
    @Deprecated
    public PacketLogCreator(Logger logger, String applicationName, String maxSize, String cyclePeriod,
            String cycleTime, String count, String noPacketLog, String rotateLogOnStartup, String patternType, String patternString)
    {
        // Older signature: passes empty strings for the suffix and cycle offset it cannot receive.
        this(logger, applicationName, maxSize, cyclePeriod, cycleTime, count, 
            noPacketLog, rotateLogOnStartup,  patternType, patternString, "", "");
    }

    /**
     * Sets everything as needed.
     * 
     * @param logger
     *            the logger messages will be sent to
     * @param applicationName
     *            the application to log
     * @param maxSize
     *            the max size of the file
     * @param cyclePeriod
     *            the period of rotation if you want it
     * @param cycleTime
     *            the offset of the log rotation
     * @param count
     *            the number of files to rotate through
     * @param noPacketLog 
     *            set to <code>true</code> if no packet log should be created
     * @param rotateLogOnStartup
     *            set to <code>true</code> to rotate the log on start up
     * @param patternType   
     *            the type of pattern for the log
     * @param patternString
     *            string specifying how the pattern should be used and any related attributes that need to be 
     *            specified for the specific pattern
     * @param suffix
     *            allows the caller to specified the suffix that will be added onto the rolled log file.
     * @param logCycleOffset
     *            allows the caller to specify in seconds, the cycle offset, if the log is being rolled            
     */
    public PacketLogCreator(Logger logger, String applicationName, String maxSize, String cyclePeriod,
            String cycleTime, String count, String noPacketLog, String rotateLogOnStartup,
                            String patternType, String patternString, String suffix, String logCycleOffset)
    {
        super(logger, applicationName, maxSize, cyclePeriod,
            cycleTime, count, rotateLogOnStartup, patternType, patternString, suffix, logCycleOffset);
        this.noPacketLog = noPacketLog;
    }
    
    /**
     * Creates the packet log.
     *
     * @return a {@link NullPacketLogImpl} if this log is turned off
     * @deprecated
     */
    @Deprecated
    public PacketLog newPacketLog()
    {
        try
        {
            // Only "true", in any case, turns the log off; null or any other value creates a
            // file-backed log.
            if (Boolean.parseBoolean(noPacketLog))
            {
                return new NullPacketLogImpl();
            }
            return newPacketLogImpl();
        }
        catch (Exception errorWithConfig)
        {
            // Any failure, including an IOException from opening the file, is rethrown unchecked
            // with the whole configuration in the message.
            throw new IllegalStateException(getAllConfig(), errorWithConfig);
        }
    }

    @Deprecated
    private PacketLog newPacketLogImpl() throws IOException
    {
        // All four settings are read before the mode is chosen, even those the chosen mode does
        // not use.
        int numberOfFiles = getNumberOfFiles();
        boolean rotateLogOnStartup = getRotateLogOnStartup();
        long maxSize = getMaxSize();
        String fileName = getFileName();
        
        // Suffix rotation ignores count, maxSize and rotate-on-startup.
        if (isSuffixRotation())
        {
            long cyclePeriodMs = getCyclePeriodMs();
            long timeToFirstCycleMs = getTimeToFirstCycleMs();
        
            return new PacketLogImpl(applicationName, logger, fileName, 
                timeToFirstCycleMs, cyclePeriodMs, suffix, getOffset());
        }
        else
        {
            // A non-zero maxSize takes the size-based branch. Zero falls through to time-based
            // rotation, which uses the cycle period and the first-cycle delay.
            if (rotatesBySize(maxSize))
            {
                return new PacketLogImpl(applicationName, logger, fileName, numberOfFiles, rotateLogOnStartup, maxSize);
            }
            else
            {
                long cyclePeriodMs = getCyclePeriodMs();
                long timeToFirstCycleMs = getTimeToFirstCycleMs();

                return new PacketLogImpl(applicationName, logger, fileName, numberOfFiles, rotateLogOnStartup, 
                    timeToFirstCycleMs, cyclePeriodMs);
            }
        }
    }

    // true when a maximum size is set, i.e. rotation is by size rather than by time
    private boolean rotatesBySize(long maxSize)
    {
        return maxSize != 0;
    }

    /**
     * Gets all the configuration information about the packet log.
     * @deprecated
     */
    @Deprecated
    public String getAllConfig()
    {
        // Lists the raw configuration strings as given to the constructor.
        StringBuilder message = new StringBuilder("Error creating packet log:");
        message.append(" maxSize=").append(maxSize);
        message.append(" cyclePeriod=").append(cyclePeriod);
        message.append(" cycleTime=").append(cycleTime);
        message.append(" count=").append(count);
        message.append(" rotateLogOnStartup=").append(rotateLogOnStartup);
        message.append(" noPacketLog=").append(noPacketLog);
        message.append(" patternType=").append(patternType);
        message.append(" patternString=").append(patternString);
        return message.toString();
    }
}
