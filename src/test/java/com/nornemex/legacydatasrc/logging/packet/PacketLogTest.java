/*
 * Checks the binary packet log that PacketLogCreator builds from string settings: a header, then
 * entries, each a fixed part, a variable part and an optional payload. The test reads them back
 * with PacketLogEntry's own parsers. The no-packet-log setting chooses between a file-backed log
 * and one that writes nothing. A second log opened on a name already held gets a numbered free
 * name. Logs are closed and their timers cancelled after use, so the name is free for the next
 * log.
 */
package com.nornemex.legacydatasrc.logging.packet;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PacketLogTest {

    private static final Logger LOGGER = Logger.getLogger(PacketLogTest.class.getName());

    @TempDir
    Path dir;

    /**
     * Only the no-packet-log flag and the time suffix vary between tests; %a in the path becomes
     * the app name, giving packet-app.log.
     */
    private PacketLogCreator creator(String noPacketLog, String suffix) {
        return new PacketLogCreator(LOGGER, "app", "0", "1440", "240", "10", noPacketLog, "false", "text",
                dir + "/packet-%a.log", suffix, "-1");
    }

    @Test
    void writesHeaderAndEntriesThatReadBack() throws Exception {
        PacketLog log = creator("false", ".\\%u").newPacketLog();
        assertTrue(log instanceof PacketLogImpl);
        PacketLogEntry sent = new PacketLogEntry();
        sent.setTime(1234567L);
        sent.setAddress(new byte[] { 127, 0, 0, 1 });
        sent.setType((short) 7);
        sent.setId(3);
        sent.setNum(2);
        sent.setLabel("lbl");
        sent.setLength(4);
        log.write(sent);
        // Writes four bytes starting at offset 2, so the payload after the first entry is 1, 2, 3,
        // 4, matching the length of 4 set on it.
        log.write(new byte[] { 9, 9, 1, 2, 3, 4 }, 2, 4);
        // An entry with only direction and id set shows the defaults that read back: type 0,
        // length 0 and no label.
        PacketLogEntry down = new PacketLogEntry();
        down.setDir((byte) '<');
        down.setId(5);
        log.write(down);
        log.close();
        log.getAllTimers().forEach(timer -> timer.cancel());

        byte[] file = Files.readAllBytes(dir.resolve("packet-app.log"));
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(file));
        byte[] header = new byte[PacketLogImpl.HEADER_SIZE];
        in.readFully(header);
        // The header starts with a fixed text followed directly by the app name, and its byte 79
        // is zero.
        assertEquals("DSBLog packet v5app", new String(header, 0, 19));
        assertEquals(0, header[79]);

        PacketLogEntry read = readEntry(in);
        assertEquals(1234567L, read.getTime());
        assertArrayEquals(new byte[] { 127, 0, 0, 1 }, read.getAddress());
        // Direction was never set on the first entry, so '>' is its default.
        assertEquals('>', read.getDir());
        assertEquals(7, read.getType());
        assertEquals(3, read.getId());
        assertEquals(2, read.getNum());
        // getIdOrLabel gives the label when one is set, or else the id as text, as the second
        // entry's "5" shows.
        assertEquals("lbl", read.getIdOrLabel());
        byte[] payload = new byte[read.getLength()];
        in.readFully(payload);
        assertArrayEquals(new byte[] { 1, 2, 3, 4 }, payload);

        read = readEntry(in);
        assertEquals('<', read.getDir());
        assertEquals(0, read.getType());
        assertEquals(0, read.getLength());
        assertNull(read.getLabel());
        assertEquals("5", read.getIdOrLabel());
        // Nothing follows the second entry, because it carried no payload.
        assertEquals(0, in.available());

        // With the flag "true" the creator returns a log that creates no file.
        assertTrue(creator("true", ".\\%u").newPacketLog() instanceof NullPacketLogImpl);
    }

    /**
     * Reads one entry as the log lays it out: FIXED_SIZE bytes parsed first, then the variable
     * part from the stream, leaving the stream at the entry's payload.
     */
    private PacketLogEntry readEntry(DataInputStream in) throws Exception {
        byte[] fixed = new byte[PacketLogEntry.FIXED_SIZE];
        in.readFully(fixed);
        PacketLogEntry entry = new PacketLogEntry();
        entry.parseFixed(fixed);
        entry.parseVariable(in);
        return entry;
    }

    @Test
    void secondLogOnTheSameNameTakesAFreeName() throws Exception {
        // Numbered rotation by time: that constructor too writes to the name the lock chose.
        PacketLog first = creator("false", "").newPacketLog();
        PacketLog second = creator("false", "").newPacketLog();
        try {
            // The second log finds the name held and takes it with _1 appended, and the file is
            // created under that name.
            assertEquals(dir + "/packet-app.log", first.getPacketLogFileName());
            assertEquals(dir + "/packet-app.log_1", second.getPacketLogFileName());
            assertTrue(Files.exists(dir.resolve("packet-app.log_1")));
        } finally {
            first.close();
            second.close();
            first.getAllTimers().forEach(timer -> timer.cancel());
            second.getAllTimers().forEach(timer -> timer.cancel());
        }
        // Once both logs are closed the base name is free again, so a third log gets it back.
        PacketLog third = creator("false", "").newPacketLog();
        assertEquals(dir + "/packet-app.log", third.getPacketLogFileName());
        third.close();
        third.getAllTimers().forEach(timer -> timer.cancel());
    }
}
