/*
 * Archives the active log file by renaming it to its own name plus a suffix that Strftime formats
 * from a date. The date comes from the injected DateFactory and can be moved back by an offset in
 * seconds. The Strftime is built once from the suffix pattern, and each rotation formats it again
 * with a fresh date.
 */
package com.nornemex.legacydatasrc.logging;

import java.io.File;
import java.util.Date;
import java.util.logging.Level;

public class LogRotatorWithSuffix {
    
    private static final long MILLISEC_IN_SEC = 1000L;

    private ErrorHandler logger;
    private String baseFileName;
    private final String logSuffix;
    private final long logOffsetInSec;
    private DateFactory dateFactory;
    private Strftime formatter;

    public LogRotatorWithSuffix(ErrorHandler logger, String baseFileName, String logSuffix, long logOffsetInSec, DateFactory dateFactory) {
        this.logger = logger;
        this.baseFileName = baseFileName;
        this.logSuffix = logSuffix;
        this.logOffsetInSec = logOffsetInSec;
        this.dateFactory = dateFactory;
        formatter = new Strftime(logSuffix);
    }
    
    public String getLogSuffix() {
        return logSuffix;
    }
    
    public long getLogOffsetInSec() {
        return logOffsetInSec;
    }
    
    /**
     * If the base file is missing this does nothing. An archive with the same expanded name is
     * deleted first, so two rotations inside one suffix period leave only the later file. A failed
     * rename is reported as a warning, not thrown.
     */
    public void rotateLogs() {
        File file = new File(baseFileName);
        if (!file.exists()) {
            return;
        }
        
        File newFile = new File(baseFileName + getExpandedLogSuffix());
        
        if (newFile.exists()) {
            newFile.delete();
        }
        
        boolean failed = !file.renameTo(newFile);
        if (failed) {
            logger.error(Level.WARNING, "Error occured during log cycling, unable to rename " + file.getAbsolutePath() + " to " + newFile.getAbsolutePath());
        }
    }
    
    /**
     * Only a positive offset changes the date; zero or a negative offset formats the current time
     * unchanged.
     */
    public String getExpandedLogSuffix() {
        Date date = dateFactory.getCurrentDate();
        // Shifts the date back so the suffix names the period just ended. The offset is in
        // seconds, as its creators give it. Example: offset 3600 at 00:00 formats 23:00 of the
        // previous day.
        if (logOffsetInSec > 0) {
            date = new Date(date.getTime() - MILLISEC_IN_SEC * logOffsetInSec);
        }
        return formatter.format(date);
    }
}
