/*
 * Serialises each kind of packet a LegacyDataSource builds and parses it back, checking that
 * subject, flags, type, fields and other contents survive the trip. Every packet first goes
 * through body(), which checks the six-byte header against the expected message type and the exact
 * body length and then strips it, so the parsing constructors only ever see bodies. One data
 * source, built once with BID as field 22, is shared by all tests and gives parsed fields their
 * names. The last test feeds packets to a SentPacketCategoriser and checks the category names it
 * reports, in order.
 */
package com.nornemex.legacydatasrc;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nornemex.datasource.internal.fields.Field44Impl;
import com.nornemex.datasource.internal.fields.FieldImpl;
import com.nornemex.datasrc.interfaces.DSData;
import com.nornemex.datasrc.interfaces.DSField;
import com.nornemex.datasrc.interfaces.DSSerializable;
import com.nornemex.datasrc.interfaces.DSStatus;

import java.nio.ByteBuffer;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PacketEncodingTest {

    @TempDir
    static Path workingDir;
    private static LegacyDataSource dataSource;

    @BeforeAll
    static void createDataSource() throws Exception {
        // Only field 22 has a name in this table, which later decides which parsed fields get one.
        dataSource = new LegacyDataSource("add-field BID 22\nevent-log /dev/null\ndatasrc-pkt-log /dev/null\n", workingDir.toString());
    }

    /**
     * Checks the six-byte header (short form below 0x8000 body bytes, else long form) and returns
     * the body, as Peer sends and logs it.
     */
    private static byte[] body(byte[] packet, int type) {
        ByteBuffer header = ByteBuffer.wrap(packet);
        int length;
        // A zero first short marks the short form, with the type in bytes 2-3 and a 16-bit length
        // in bytes 4-5; otherwise the type comes first and bytes 2-5 hold the length.
        if (header.getShort(0) == 0) {
            assertEquals(type, header.getShort(2));
            // Masking reads the length unsigned, so a value with its top bit set shows as 0x8000
            // or more and fails the next check instead of going negative.
            length = header.getShort(4) & 0xFFFF;
            assertTrue(length < 0x8000);
        } else {
            assertEquals(type, header.getShort(0));
            // In the long form the top bit of the 32-bit length is set as a marker, which makes
            // the int negative.
            assertTrue(header.getInt(2) < 0);
            // Clearing the marker leaves the length: a 40010-byte body is written as 0x80009C4A
            // and reads back as 0x9C4A, which is 40010.
            length = header.getInt(2) & 0x7FFFFFFF;
            assertTrue(length >= 0x8000);
        }
        // The stated length must cover the bytes after the header exactly, so a packet with extra
        // or missing bytes fails here.
        assertEquals(packet.length - 6, length);
        return Arrays.copyOfRange(packet, 6, packet.length);
    }

    private static List<String> fields(DSData data) {
        List<String> fields = new ArrayList<String>();
        for (DSField field : data) {
            // Each field becomes number=value/flags in iteration order, so the assertions also
            // check that field order survives.
            fields.add(field.getFieldInfo().getNumber() + "=" + field.getValue() + "/" + field.getFlags());
        }
        return fields;
    }

    @Test
    void updatesRoundTripWithWideFieldNumbersAndFieldFlags() {
        DSData data = DSFactory.createDSData(dataSource, "/A/B");
        data.setType(DSTypes.DS_CONTAINER_TYPE);
        data.setFlags(0x2030);
        data.addData(new Field44Impl(new FieldImpl(22, "1.5")));
        // A negative number outside 16 bits with an empty value must come back as "-65536=/0".
        data.addData(-65536, "");
        FieldImpl insertAt = new FieldImpl(70000, "element");
        // This field flag is why the update is checked as DS_DATAUPDATE2; the plain update below
        // has no flags and is checked as DS_DATAUPDATE.
        insertAt.setFlags(0x0001);
        data.addData(new Field44Impl(insertAt));

        // The boolean argument is true only for this type-2 body and false for the type-1 bodies
        // parsed elsewhere.
        DSDataImpl parsed = new DSDataImpl(dataSource, body(data.toBytes(), MessageType.DS_DATAUPDATE2), true);
        assertEquals("/A/B", parsed.getSubject());
        assertEquals(0x2030, parsed.getFlags());
        assertEquals(DSTypes.DS_CONTAINER_TYPE, parsed.getType());
        assertEquals(((DSDataImpl) data).getSequenceNumber(), parsed.getSequenceNumber());
        assertEquals(List.of("22=1.5/0", "-65536=/0", "70000=element/1"), fields(parsed));
        // names come from the receiving table; an unknown number keeps its number
        assertEquals("BID", parsed.getFieldByFieldNumber(22).getFieldInfo().getName());
        // Number 70000 has no entry in the table, so its name is null while its number and value
        // still come through.
        assertNull(parsed.getFieldByFieldNumber(70000).getFieldInfo().getName());

        // without field flags the update is type 1; a copy changes apart from the original
        DSData plain = DSFactory.createDSData(dataSource, "/A/C");
        plain.addData(22, 3L);
        // The inner object parses the body and the outer constructor copies it, so the copy starts
        // from fields read off the wire.
        DSDataImpl copy = new DSDataImpl(new DSDataImpl(dataSource, body(plain.toBytes(), MessageType.DS_DATAUPDATE), false));
        copy.setSubjectWithoutMapping("/A/D");
        copy.setFlags(0x2000);
        assertEquals(List.of("22=3/0"), fields(copy));
        assertEquals("/A/C", plain.getSubject());
        assertEquals(0, plain.getFlags());

        // a log record of length 0 and a cut body give what could be read
        assertEquals(0, new DSDataImpl(null, null, false).count());
        // Ten bytes is less than the whole body, so parsing stops early: the type stays the record
        // type and no field is read.
        DSDataImpl cut = new DSDataImpl(null, Arrays.copyOf(body(plain.toBytes(), MessageType.DS_DATAUPDATE), 10), false);
        assertEquals(DSTypes.DS_RECORD_TYPE, cut.getType());
        assertEquals(0, cut.count());
    }

    @Test
    void bodiesOver32KUseLongLengths() {
        DSData data = DSFactory.createDSData(dataSource, "/BIG");
        // 40000 characters push the body past 0x7FFF bytes, so body() checks the long-form header.
        data.addData(22, "x".repeat(40000));
        DSDataImpl parsed = new DSDataImpl(null, body(data.toBytes(), MessageType.DS_DATAUPDATE), false);
        assertEquals(40000, parsed.getFieldByIndex(0).getValue().length());

        // 20000 characters at one byte each would stay under 0x8000, yet body() asserts the long
        // form, so the encoding must spend more than one byte on each of these characters.
        String mapping = "\u00e9".repeat(20000);
        DSMap map = DSFactory.createDSMap(dataSource, "/BIG", mapping);
        assertEquals(mapping, new DSMap(dataSource, body(map.toBytes(), MessageType.DS_MAP)).getMapping());

        // Two 20000-character extra values together push the peer-info body past 0x7FFF bytes.
        DSInfo info = new DSInfo("peer", 1, 0, 3, "label", List.of("x".repeat(20000), "y".repeat(20000)));
        assertEquals(info.getExtraVals(), new DSInfo(body(info.toBytes(), MessageType.DS_PEERINFO)).getExtraVals());
    }

    @Test
    void otherPacketsRoundTrip() {
        // A no-data packet parses as data: 5 | 8 comes back as flags 13, with no fields.
        DSData noData = new DSDataImpl(dataSource, body(DSFactory.createDSNoData(dataSource, "/N", 5 | 8).toBytes(), MessageType.DS_NODATA), false);
        assertEquals("/N", noData.getSubject());
        assertEquals(13, noData.getFlags());
        assertEquals(0, noData.count());

        DSStatus status = DSFactory.createDSStatus(dataSource, "/S", DSStatus.S_STALE | DSStatus.S_UPDCLR, 7, "gone");
        DSStatusImpl parsedStatus = new DSStatusImpl(dataSource, body(status.toBytes(), MessageType.DS_STATUS));
        // Subject, flags, code and text are compared as one list, so a mismatch shows all four at
        // once.
        assertEquals(List.of("/S", 0x101, 7, "gone"),
                List.of(parsedStatus.getSubject(), parsedStatus.getFlags(), parsedStatus.getCode(), parsedStatus.getMessage()));

        String[] subjects = { "/A", "/B" };
        // Request and discard bodies keep both subjects in order; the discard parses even with a
        // null data source.
        assertEquals(List.of(subjects), List.of(new DSRequest(dataSource, body(new DSRequest(dataSource, subjects).toBytes(), MessageType.DS_SUBJREQ)).getSubjects()));
        assertEquals(List.of(subjects), List.of(new DSDiscard(null, body(new DSDiscard(dataSource, subjects).toBytes(), MessageType.DS_SUBJDSC)).getSubjects()));

        // The period is sent as a short, and -1 must come back signed rather than as 65535.
        DSHeartbeat heartbeat = new DSHeartbeat(body(new DSHeartbeat((short) -1).toBytes(), MessageType.DS_HEARTBEAT));
        assertEquals(-1, heartbeat.getPeriod());
        assertEquals(0, heartbeat.getFlags());

        byte[] mapBytes = DSFactory.createDSMap(dataSource, "/M", "/N").toBytes();
        DSMap map = new DSMap(dataSource, body(mapBytes, MessageType.DS_MAP));
        assertEquals("/M /N", map.getSubject() + " " + map.getMapping());
        // a received map serialises as it was sent
        assertArrayEquals(mapBytes, map.toBytes());

        // The empty middle value must survive without shifting "b" or shortening the list.
        DSInfo info = new DSInfo(body(new DSInfo("peer", 2, 0, 3, "label", List.of("a", "", "b")).toBytes(), MessageType.DS_PEERINFO));
        // Type 2 and id 3 are the second and fourth constructor arguments; the 0 between them is
        // not read back.
        assertEquals("peer 2 3 label", info.getName() + " " + info.getType() + " " + info.getId() + " " + info.getData());
        assertEquals(List.of("a", "", "b"), info.getExtraVals());
    }

    @Test
    void sentPacketsAreCategorisedByTypeAndNoDataCode() {
        List<String> names = new ArrayList<String>();
        // Records each category name; a packet it cannot place adds "failed", which the expected
        // list never contains.
        SentPacketCategoriser categoriser = new SentPacketCategoriser() {
            public void categorisedAs(String category) {
                names.add(category);
            }

            public void categorisationFailed(byte[] packet) {
                names.add("failed");
            }
        };
        DSData flagged = DSFactory.createDSData(dataSource, "/A");
        FieldImpl insertAt = new FieldImpl(1, "e");
        insertAt.setFlags(1);
        flagged.addData(new Field44Impl(insertAt));
        // This 40000-character update uses the long header and the flagged one the type-2 form,
        // yet both must count as "updates".
        DSData big = DSFactory.createDSData(dataSource, "/A");
        big.addData(22, "x".repeat(40000));
        String[] subjects = { "/A" };
        for (DSSerializable packet : List.of(new DSRequest(dataSource, subjects), new DSDiscard(dataSource, subjects), new DSInfo("peer", 1),
                big, flagged, DSFactory.createDSStatus(dataSource, "/A", 0, 0, ""), new DSHeartbeat((short) 30),
                DSFactory.createDSMap(dataSource, "/A", "/B"))) {
            categoriser.categorise(packet.toBytes());
        }
        // No-data packets are told apart by code: 1 to 5 give notfound, readdeny, writedeny,
        // deleteobject and unavailable, in that order.
        for (int code = 1; code <= 5; code++) {
            categoriser.categorise(DSFactory.createDSNoData(dataSource, "/A", code).toBytes());
        }
        assertEquals(List.of("requests", "discards", "info", "updates", "updates", "status", "heartbeats", "mapping", "notfound", "readdeny",
                "writedeny", "deleteobject", "unavailable"), names);
    }
}
