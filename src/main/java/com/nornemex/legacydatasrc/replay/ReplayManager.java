package com.nornemex.legacydatasrc.replay;

import com.nornemex.legacydatasrc.DSDataImpl;
import com.nornemex.legacydatasrc.DSUpdateListener;
import com.nornemex.legacydatasrc.logging.packet.PacketLogEntry;
import com.nornemex.legacydatasrc.logging.packet.PacketLogImpl;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

/**
 * This class is designed to read in packet log files and "replay"
 * the information contained therein into a DataSource listener.
 * @deprecated Not intended for public usage.
 */
@Deprecated
public class ReplayManager {
    protected Replayer replayer;

    /* Replay log packet type constants. */
    protected static final int DS_DATAUPDATE = 1;
    /**
     * Values of the type in each log entry. Type 8 builds DSDataImpl with its flag set to true,
     * type 1 with it false.
     */
    protected static final int DS_DATAUPDATE2 = 8;

    /** Start of the header that begins each packet log file, as JLogCat reads it. */
    private static final String LOG_HEADER = PacketLogImpl.HEADER_STRING.substring(0, 13);

    protected DataInputStream in;
    protected String fileName;

    /**
     * Sets the filename of the log to read
     *
     * @deprecated Not intended for public usage.
     */
    @Deprecated
    @SuppressWarnings("javadoc")
    public void setFileName(String newFileName) throws FileNotFoundException {
        // The name is stored before the file is opened. If the first open throws, in stays null
        // and replay reports this name as not found.
        fileName = newFileName;
        in = new DataInputStream(new FileInputStream(newFileName));
    }

    /**
     * sets the replayer to use
     *
     * @deprecated Not intended for public usage.
     */
    @Deprecated
    @SuppressWarnings("javadoc")
    public void setReplayer(Replayer newReplayer) {
        // Must be set before replay(DSUpdateListener) reaches a data update record.
        replayer = newReplayer;
    }

    /**
     * Sends packets from the log file to a DS UpdateListener.
     *
     * @deprecated Not intended for public usage.
     */
    @Deprecated
    @SuppressWarnings("javadoc")
    public void replay(DSUpdateListener updateListener) throws ReplayException {
        // Variable definitions
        PacketLogEntry logEntry;
        byte[] logEntryBytes;
        byte[] message;
        int type;
        int len;

        if (updateListener == null) {
            throw new ReplayException("No updateListener registered for replaying logs");
        } else if (in == null) {
            if (fileName == null) {
                throw new ReplayException("ReplayManager has not been initialised");
            } else {
                throw new ReplayException("Could not locate file: " + fileName);
            }
        } else {
            try {
                while (true) {
                    type = 0;
                    len = 0;
                    logEntry = null;
                    message = null;
                    // Each record holds a 28-byte fixed header that carries the type and the length,
                    // then the variable header part, and finally that many message bytes. A file
                    // header (80 bytes) may stand in place of a record.
                    logEntryBytes = new byte[PacketLogEntry.FIXED_SIZE];

                    try {
                        // For a file stream, zero available bytes means end of file, and the loop
                        // ends. A record cut short makes readFully throw.
                        if (in.available() != 0) {
                            in.readFully(logEntryBytes);
                            if (new String(logEntryBytes).startsWith(LOG_HEADER)) {
                                in.skipBytes(PacketLogImpl.HEADER_SIZE - logEntryBytes.length);
                                continue;
                            }
                            logEntry = new PacketLogEntry();
                            logEntry.parseFixed(logEntryBytes);
                            logEntry.parseVariable(in);
                            type = logEntry.getType();
                            len = logEntry.getLength();

                            if (type == -1) {
                                throw new ReplayException("Log packet type failure");
                            } else {
                                // A zero length leaves message null, and null is what DSDataImpl
                                // receives.
                                if (len != 0) {
                                    message = new byte[len];
                                    in.readFully(message);
                                }

                                // Sent packets are logged too; only the received ones are replayed.
                                if (logEntry.getDir() != '<') {
                                    continue;
                                }
                                switch (type) {
                                    case DS_DATAUPDATE:
                                        replayer.replay(logEntry, new DSDataImpl(null, message, false), updateListener);
                                        break;

                                    case DS_DATAUPDATE2:
                                        replayer.replay(logEntry, new DSDataImpl(null, message, true), updateListener);
                                        break;

                                    // The message bytes of an unknown type have already been read, so
                                    // the next record still starts at the right offset.
                                    default:

                                        break;
                                }
                            }
                        } else {
                            break;
                        }
                    } catch (IOException ioe) {
                        // Only the text of the IOException is kept; its stack trace is lost.
                        throw new ReplayException(ioe.toString());
                    }
                }
            } finally {
                // The file is closed however the replay ends. A later replay without a new file
                // name then finds nothing left, as at the end of the file.
                try {
                    in.close();
                } catch (IOException ignore) {
                }
                in = new DataInputStream(InputStream.nullInputStream());
            }
        }
    }

    /**
     * Sends all packets from the file to a DS UpdateListener.
     *
     * @deprecated Not intended for public usage.
     */
    @Deprecated
    public void replay(DSUpdateListener updateListener, String fileName) throws FileNotFoundException, ReplayException {
        // Each convenience call replaces the replayer and reopens the file, so the replay always
        // starts from the beginning.
        setReplayer(new ReplayerAllImpl());
        setFileName(fileName);
        replay(updateListener);
    }

    /**
     * Sends packets selected by the given date to a DS UpdateListener.
     *
     * @deprecated Not intended for public usage.
     */
    @Deprecated
    public void replayByDate(DSUpdateListener updateListener, String fileName, Date date) throws FileNotFoundException, ReplayException {
        setReplayer(new ReplayerByDateImpl(date));
        setFileName(fileName);
        replay(updateListener);
    }

    /**
     * Sends packets from the file where FIELD=VALUE to a DS UpdateListener.
     *
     * @deprecated Not intended for public usage.
     */
    @Deprecated
    public void replayByFieldValue(DSUpdateListener updateListener, String fileName, int fieldNum, String fieldValue) throws FileNotFoundException, ReplayException {
        setReplayer(new ReplayerByFieldValueImpl(fieldNum, fieldValue));
        setFileName(fileName);
        replay(updateListener);
    }

    /**
     * Sends packets from the file where the supplied selector fields are
     * satisfied to the updateListener.
     *
     * @deprecated Not intended for public usage.
     */
    @Deprecated
    public void replaySelected(DSUpdateListener updateListener, String fileName, String symbol, int fieldNumIn, String fieldValueIn) throws FileNotFoundException, ReplayException {
        setReplayer(new ReplayerSelectiveImpl(symbol, fieldNumIn, fieldValueIn));
        setFileName(fileName);
        replay(updateListener);
    }

    /**
     * @deprecated Not intended for public usage.
     */
    @Deprecated
    public String getFileName() {
        return fileName;
    }
}
