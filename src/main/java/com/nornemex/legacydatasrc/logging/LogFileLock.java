package com.nornemex.legacydatasrc.logging;

import java.io.File;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.OverlappingFileLockException;
import java.nio.file.StandardOpenOption;

/**
 * Keeps a log file to one writer, in this JVM and across processes, by locking the file
 * <code>&lt;name&gt;.lck</code> beside it. When that name is taken, the first free one of
 * <code>&lt;name&gt;_1</code>, <code>&lt;name&gt;_2</code>, ... is locked instead, and
 * {@link #getFileName()} tells which name the log must use. The lock follows the name, not the open
 * file, so it holds across rotations.
 */
public class LogFileLock {

    private static final int MAX_ALTERNATIVE_NAMES = 100;
    private static final String LOCK_SUFFIX = ".lck";

    private final String fileName;
    private FileChannel channel;

    public LogFileLock(String fileName) throws IOException {
        this.fileName = lockFirstFreeName(fileName);
    }

    private String lockFirstFreeName(String requestedName) throws IOException {
        for (int i = 0; i <= MAX_ALTERNATIVE_NAMES; i++) {
            String name = i == 0 ? requestedName : requestedName + "_" + i;
            if (tryLock(name)) {
                return name;
            }
        }
        throw new IOException("Log file " + requestedName + " and its alternative names are all in use");
    }

    private boolean tryLock(String name) throws IOException {
        File file = new File(name + LOCK_SUFFIX);
        FileChannel fileChannel = FileChannel.open(file.toPath(), StandardOpenOption.CREATE, StandardOpenOption.WRITE);
        boolean locked;
        try {
            locked = fileChannel.tryLock() != null;
        } catch (OverlappingFileLockException e) {
            // Another lock in this JVM holds the file.
            locked = false;
        }
        if (!locked) {
            fileChannel.close();
            return false;
        }
        channel = fileChannel;
        return true;
    }

    /**
     * @return the name the lock holds: the requested one, or a free alternative to it
     */
    public String getFileName() {
        return fileName;
    }

    /**
     * Releases the lock and deletes the lock file; a second call does nothing.
     */
    public synchronized void unlock() throws IOException {
        if (channel == null) {
            return;
        }
        try {
            // Closing the channel releases its lock.
            channel.close();
        } finally {
            channel = null;
            new File(fileName + LOCK_SUFFIX).delete();
        }
    }
}
