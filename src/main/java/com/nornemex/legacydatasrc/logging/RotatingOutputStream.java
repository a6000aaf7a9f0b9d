/*
 * Provides an OutputStream that appends to a log file and moves the file aside in one of three
 * modes. In size mode, a flush past a byte limit triggers rotation. In timer mode, rotation runs
 * on a schedule and keeps numbered files: name, name.1 and so on up to name.(count-1), with the
 * oldest deleted and the rest shifted up by one. In suffix mode, a timer renames the file through
 * LogRotatorWithSuffix. Writes, flushes, rotation and close are synchronized on the instance, so
 * the timer thread never rotates in the middle of a write. The file name is taken from a
 * LogFileLock, which is unlocked on close.
 */
package com.nornemex.legacydatasrc.logging;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;

@Deprecated
public class RotatingOutputStream extends OutputStream {
    
    /**
     * Wall-clock source, handed only to the suffix rotator.
     */
    private final DateFactory dateFactory = new DateFactory() {

        @Override
        public Date getCurrentDate() {
            return new Date();
        }
    };

    private final LogFileLock logFileLock;
    /**
     * A single task instance; only the timer constructors schedule it.
     */
    private final RotateTask rotateTask = new RotateTask();

    private final String header;
    private final String baseFileName;
    private final int numberOfFiles;
    private final ErrorHandler logger;
    private final long maxSize;
    private final Timer timer;

    private LogRotatorWithSuffix logRotator = null;
    /**
     * Bytes in the current file, including what it held before it was opened; the size check in
     * flush compares this to maxSize.
     */
    private long currentLogSize = 0;
    /**
     * Replaced by newLog on every rotation.
     */
    private DataOutputStream out;

    @Deprecated
    public RotatingOutputStream(ErrorHandler logger, String fileName, int numberOfFiles, boolean rotateLogOnStartUp,
            long timeToFirstCycleMs, long cyclePeriodMs) throws IOException {
        this(logger, null, fileName, numberOfFiles, rotateLogOnStartUp, timeToFirstCycleMs, cyclePeriodMs);
    }

    @Deprecated
    public RotatingOutputStream(ErrorHandler logger, String fileName, int numberOfFiles, boolean rotateLogOnStartUp,
            long maxSize) throws IOException {
        this(logger, null, fileName, numberOfFiles, rotateLogOnStartUp, maxSize);
    }

    @Deprecated
    public RotatingOutputStream(ErrorHandler logger, String header, String fileName, int numberOfFiles,
            boolean rotateLogOnStartUp, long timeToFirstCycleMs, long cyclePeriodMs) throws IOException {
        this.logger = logger;
        this.header = header;

        // Everything after this uses the name the lock reports, not the argument.
        logFileLock = new LogFileLock(fileName);
        baseFileName = logFileLock.getFileName();
        this.numberOfFiles = numberOfFiles;

        // A zero maxSize turns off the size check in flush, leaving rotation to the timer.
        maxSize = 0;

        // The file is opened before the timer starts, so the first rotation always finds an open
        // stream. The timer thread is a daemon, and scheduleAtFixedRate throws for a negative
        // delay or a period that is not positive.
        initializeLogFiles(rotateLogOnStartUp);

        timer = new Timer("LogRotator timer", true);
        timer.scheduleAtFixedRate(rotateTask, timeToFirstCycleMs, cyclePeriodMs);
    }

    @Deprecated
    public RotatingOutputStream(ErrorHandler logger, String header, String fileName, int numberOfFiles,
            boolean rotateLogOnStartUp, long maxSize) throws IOException {
        this.logger = logger;
        this.header = header;

        logFileLock = new LogFileLock(fileName);
        baseFileName = logFileLock.getFileName();
        this.numberOfFiles = numberOfFiles;
        this.maxSize = maxSize;

        initializeLogFiles(rotateLogOnStartUp);

        // Without a timer, rotation happens only through flush.
        timer = null;
    }

    public RotatingOutputStream(ErrorHandler logger, String header, String fileName,
            long timeToFirstCycleMs, long cyclePeriodMs, String logSuffix, long logOffsetInSec) throws IOException {
        this.logger = logger;
        this.header = header;
        
        logFileLock = new LogFileLock(fileName);
        baseFileName = logFileLock.getFileName();
        // A count of zero is never used for numbered rotation here, because logRotator is set and
        // startup rotation is off.
        numberOfFiles = 0;
        logRotator = new LogRotatorWithSuffix(logger, baseFileName, logSuffix, logOffsetInSec, dateFactory);
        
        maxSize = 0; // rotation is scheduled, log size is irrelevant
        
        initializeLogFiles(false);

        timer = new Timer("LogRotator timer", true);
        timer.scheduleAtFixedRate(rotateTask, timeToFirstCycleMs, cyclePeriodMs);
    }

    public RotatingOutputStream(ErrorHandler logger, String fileName,
            long timeToFirstCycleMs, long cyclePeriodMs, String logSuffix, long logOffsetInSec) throws IOException {
        this(logger, null, fileName, timeToFirstCycleMs, cyclePeriodMs, logSuffix, logOffsetInSec);
    }
    
    @Deprecated
    private synchronized void initializeLogFiles(boolean rotateLogOnStartUp) throws IOException {
        if (rotateLogOnStartUp) {
            deleteExpiredLogs();
            rotateLogs();
        }

        // Existence is checked before newLog, because opening the stream creates the file. The
        // header therefore goes only into a file that did not exist; an existing file is appended
        // to without one.
        boolean fileDoesNotExist = !new File(baseFileName).exists();
        newLog();
        if (fileDoesNotExist) {
            writeHeader();
        }
    }

    @Deprecated
    private synchronized void rotate() {
        try {
            // The old file is closed even when the flush fails.
            try {
                out.flush();
            } finally {
                out.close();
            }
        } catch (IOException e) {
            logger.error(Level.WARNING, "Error occured while closing log file. Attempting to continue log roll: " + e);
        }
        
        if (logRotator == null) {
            deleteExpiredLogs();
            rotateLogs();
        } else {
            logRotator.rotateLogs();
        }

        try {
            newLog();
            writeHeader();
        } catch (IOException e) {
            logger.error(Level.WARNING, "Error occured while opening new log file: " + e);
        }
    }

    @Deprecated
    private void deleteExpiredLogs() {
        // Example: with a count of 3, this deletes name.2, the oldest file kept.
        File lastFile = new File(baseFileName + "." + (numberOfFiles - 1));
        if (!lastFile.exists()) {
            return;
        }
        
        boolean failed = !lastFile.delete();
        if (failed) {
            logger.error(Level.WARNING, "Error occured during log cycling, failed tp delete " + lastFile.getAbsolutePath());
        }
    }

    @Deprecated
    private void rotateLogs() {
        // Shifts from the highest index down, so each target is cleared before a lower file moves
        // into it. Index 0 is the base file itself. With a count of 3, name.1 becomes name.2, then
        // name becomes name.1.
        for (int i = numberOfFiles - 2; i >= 0; i--) {
            File file = new File(i == 0 ? baseFileName : baseFileName + "." + i);
            
            if (!file.exists()) {
                continue;
            }
            
            File newFile = new File(baseFileName + "." + (i + 1)); // shifted up 1 index
            
            if (newFile.exists()) {
                newFile.delete();
            }
            
            boolean failed = !file.renameTo(newFile);
            if (failed) {
                logger.error(Level.WARNING, "Error occured during log cycling, unable to rename " + file.getAbsolutePath() + " to " + newFile.getAbsolutePath());
            }
        }
    }

    @Deprecated
    private void newLog() throws IOException {
        File baseFile = new File(baseFileName);
        // The length is read before opening in append mode, so an existing file's bytes count
        // toward maxSize.
        long length = baseFile.length();
        
        FileOutputStream fout = new FileOutputStream(baseFile.getPath(), true);
        BufferedOutputStream bout = new BufferedOutputStream(fout);
        out = new DataOutputStream(bout);

        currentLogSize = length;
    }

    @Deprecated
    private void writeHeader() {
        if (header == null) {
            return;
        }
        
        try {
            // The header goes through write, so its bytes are counted. It is flushed on the inner
            // stream directly, so it cannot itself trigger a size rotation. getBytes uses the
            // platform default charset.
            write(header.getBytes());
            out.flush();
        } catch (IOException e) {
            logger.error(Level.WARNING, "Unable to write header to log." + e.getMessage());
        }
    }

    @Override
    @Deprecated
    public synchronized void write(int one_byte) throws IOException {
        out.write(one_byte);
        currentLogSize++;
    }

    @Override
    @Deprecated
    public synchronized void write(byte[] bytes) throws IOException {
        write(bytes, 0, bytes.length);
    }

    @Override
    @Deprecated
    public synchronized void write(byte[] bytes, int offset, int length) throws IOException {
        out.write(bytes, offset, length);
        currentLogSize += length;
    }

    @Override
    @Deprecated
    public synchronized void flush() throws IOException {
        // Size is checked only here, so a file can grow past maxSize by whatever was written since
        // the last flush. Example: with a limit of 1000, 900 bytes in the file and 300 more
        // written, this flush sees 1200 and rotates.
        out.flush();
        
        if (maxSize == 0) {
            return; // no size-based rotation
        }
        
        if (currentLogSize >= maxSize) {
            rotate();
        }
    }

    @Override
    @Deprecated
    public synchronized void close() throws IOException {
        // A time-rotated stream stops its timer, so no rotation reopens the file after the close.
        if (timer != null) {
            timer.cancel();
        }
        // Closing the DataOutputStream flushes its buffer first, as FilterOutputStream.close does.
        logFileLock.unlock();
        out.close();
    }

    @Deprecated
    private class RotateTask extends TimerTask {
        @Override
        public void run() {
            try {
                rotate();
            } catch (Exception e) {
                logger.error(Level.WARNING, "Error occured in RotateTask for log " + baseFileName + ": " + e.getMessage());
            }
        }
    }

    @Deprecated
    public List<Timer> getAllTimers() {
        if (timer == null) {
            return Collections.emptyList();
        }
        List<Timer> result = new ArrayList<Timer>();
        result.add(timer);
        return result;
    }

    @Deprecated
    public String getBaseFileName() {
        return baseFileName;
    }

}
