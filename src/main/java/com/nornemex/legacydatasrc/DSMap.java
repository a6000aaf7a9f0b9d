/*
 * Carries a subject name and its mapping string as a map packet, either built locally for sending
 * or parsed from a received message. Both paths pass names through the data source's pattern
 * manager: mapName on the subject when built, and reverseMapName on both strings when read.
 * toBytes sizes the body with getPacketSize, then writes a header, the version, the flags and the
 * two length-prefixed strings into a buffer kept in fields, which is why it is synchronized.
 */
package com.nornemex.legacydatasrc;

import com.nornemex.datasrc.interfaces.DSPacket;
import com.nornemex.datasrc.interfaces.DSSerializable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DSMap implements DSSerializable, DSPacket {
    /**
     * Set on a 32-bit length or size to mark it as the four-byte form.
     */
    private static final int INT_MASK = 0x80000000;
    /**
     * A value clears this mask only if it lies from 0 to 32767, and so fits the two-byte form.
     */
    private static final int SHORT_MASK = 0xFFFF8000;
    private static final String UTF_8 = "UTF-8";
    protected LegacyDataSource dataSource;
    protected int flags;
    protected int version;
    protected String subject;
    /**
     * Body length without the header, recomputed by each toBytes.
     */
    protected int packetSize;
    protected ByteArrayOutputStream arrayOut;
    protected DataOutputStream dataArrayOut;
    private String mapping;
    private final Logger logger;

    /**
     * Constructor building a DSMap object from server side. It is called
     * by the API when an update to DSMap-packest has been received.
     */
    DSMap(LegacyDataSource dataSource, byte[] message) {

        this.dataSource = dataSource;
        logger = dataSource.getLogger();
        // A received map can be sent on or serialised again like a built one.
        arrayOut = new ByteArrayOutputStream();
        dataArrayOut = new DataOutputStream(arrayOut);

        DataInputStream in = new DataInputStream(new ByteArrayInputStream(message));
        try {
            // The body starts with version and flags, and no header is read here. A short or
            // malformed message is logged, and the fields read so far are kept.
            version = in.readShort();
            flags = in.readShort();
            logger.log(Level.FINEST, "version=" + version + " flags=" + flags);
            subject = readStringAndLengthFromByteStream(dataSource, in);
            mapping = readStringAndLengthFromByteStream(dataSource, in);

        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception ocurred while creating a new DSMap", e);
        }
    }

    /**
     * Constructor building a DSMap, the user should call the send method
     * on the object retrieved to send DSMap to the server
     */
    DSMap(LegacyDataSource dataSource, String subject, String mapping) {

        this.dataSource = dataSource;
        logger = dataSource.getLogger();
        // Only the subject is mapped to its outgoing name; the mapping string is stored as given.
        if (null != dataSource && null != dataSource.getPatternManager()) {
            subject = dataSource.getPatternManager().mapName(subject);
        }
        this.version = 1;
        this.flags = 0;
        this.subject = subject;
        this.mapping = mapping;

        arrayOut = new ByteArrayOutputStream();
        dataArrayOut = new DataOutputStream(arrayOut);
    }

    @Override
    public synchronized byte[] toBytes() {
        try {
            // Sized before the reset. Subject and mapping must be non-null, since a null throws an
            // exception that the IOException catch does not handle.
            packetSize = getPacketSize();
            arrayOut.reset();
            writeHeader();

            dataArrayOut.writeShort(version);
            dataArrayOut.writeShort(flags);

            writeStringAndLengthToDataArrayOut(this.subject);
            writeStringAndLengthToDataArrayOut(this.mapping);
            dataArrayOut.flush();
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Exception ocurred while trying to serialise DSMap message", e);
        }
        return arrayOut.toByteArray();
    }

    @Override
    public void sendToPeer(int peerID) {
        this.dataSource.sendToPeer(peerID, this);
    }

    String getSubject() {
        return subject;
    }

    String getMapping() {
        return mapping;
    }

    int getMessageType() {
        return MessageType.DS_MAP;
    }

    int getMessageSize() {
        return packetSize;
    }

    int getVersion() {

        return version;
    }

    protected int getPacketSize() throws UnsupportedEncodingException {
        // Example: subject "A.B" and mapping "X" give 2 + 2 + (2 + 3) + (2 + 1) = 12, so toBytes
        // returns 6 + 12 = 18 bytes.
        int size = 2;
        size += 2;
        size += getSizeFromString(this.subject);
        size += getSizeFromString(this.mapping);

        return size;

    }

    private String readStringAndLengthFromByteStream(LegacyDataSource dataSource, DataInputStream in) throws IOException,
            UnsupportedEncodingException {
        int len = PacketCodec.readLength(in);
        byte[] buffer = new byte[len];
        in.readFully(buffer);
        // Each string is a length followed by that many UTF-8 bytes.
        String fieldAsString = new String(buffer, UTF_8);
        if (this.dataSource != null && null != dataSource.getPatternManager()) {
            fieldAsString = dataSource.getPatternManager().reverseMapName(fieldAsString);
        }
        logger.log(Level.FINEST, "Len=" + len + " String=" + fieldAsString);

        return fieldAsString;
    }

    private int getSizeFromString(String text) throws UnsupportedEncodingException {
        int size = 0;
        int byteCount = text.getBytes(UTF_8).length;
        // The prefix is two bytes for up to 32767 bytes of text and four bytes otherwise, matching
        // what writeStringAndLengthToDataArrayOut writes.
        if ((byteCount & SHORT_MASK) == 0) {
            size += 2;
        } else {
            size += 4;
        }
        size += text.getBytes(UTF_8).length;
        return size;
    }

    private void writeHeader() throws IOException {
        // Both header forms take six bytes: a zero short, the type and a short size; or the type
        // and an int size with its top bit set. The bit is cleared afterwards so that
        // getMessageSize returns the plain size.
        if ((packetSize & SHORT_MASK) == 0) {
            dataArrayOut.writeShort(0);
            dataArrayOut.writeShort(MessageType.DS_MAP);
            dataArrayOut.writeShort(packetSize);

        } else {

            dataArrayOut.writeShort(MessageType.DS_MAP);
            packetSize |= INT_MASK;
            dataArrayOut.writeInt(packetSize);
            packetSize &= ~INT_MASK;
        }
    }

    private void writeStringAndLengthToDataArrayOut(String text) throws UnsupportedEncodingException, IOException {
        byte[] bytes = text.getBytes(UTF_8);
        int size = bytes.length;
        // Strings of 32768 bytes or more get a four-byte length with the top bit set.
        if ((size & SHORT_MASK) == 0) {
            dataArrayOut.writeShort(size);
        } else {
            size |= INT_MASK;
            dataArrayOut.writeInt(size);
        }
        dataArrayOut.write(bytes);
    }

    @Override
    public void send() {
        this.dataSource.send(this);
    }

    @Override
    public void sendDirect() {
        this.dataSource.sendDirect(this);
    }

}
