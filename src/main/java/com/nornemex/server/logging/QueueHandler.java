package com.nornemex.server.logging;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

/**
 * Holds the records logged before the real logger exists, so that they can be replayed into it.
 * {@link #close()} stops the queue taking records but keeps those it has; {@link #flush()} drops
 * them.
 */
public class QueueHandler extends Handler {

    private final List<LogRecord> records = new ArrayList<LogRecord>();
    private boolean closed = false;

    @Override
    public synchronized void publish(LogRecord record) {
        if (closed || !isLoggable(record)) {
            return;
        }
        // Works out the calling class and method now; on replay the caller would be the replay.
        record.getSourceClassName();
        records.add(record);
    }

    /**
     * @return the queued records, oldest first
     */
    public synchronized Object[] getLogRecords() {
        return records.toArray();
    }

    @Override
    public synchronized void flush() {
        records.clear();
    }

    @Override
    public synchronized void close() {
        closed = true;
    }
}
