package com.nornemex.legacydatasrc;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The byte encoding shared by the packets. A packet is a six-byte header and a body. Below 0x8000
 * body bytes the header is a zero short, the type and a 16-bit length; otherwise it is the type and
 * a 32-bit length with the top bit set. Lengths inside a body follow the same rule: a short below
 * 0x8000, else an int with the top bit set. A string is such a length and its UTF-8 bytes.
 */
final class PacketCodec {
    private static final int SHORT_MASK = 0xFFFF8000;
    private static final int LONG_LENGTH = 0x80000000;

    interface Body {
        void write(DataOutputStream out) throws IOException;
    }

    private PacketCodec() {
    }

    static byte[] toBytes(int type, Body body) {
        try {
            ByteArrayOutputStream bodyBytes = new ByteArrayOutputStream();
            body.write(new DataOutputStream(bodyBytes));
            int length = bodyBytes.size();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream(length + 6);
            DataOutputStream out = new DataOutputStream(bytes);
            if ((length & SHORT_MASK) == 0) {
                out.writeShort(0);
                out.writeShort(type);
                out.writeShort(length);
            } else {
                out.writeShort(type);
                out.writeInt(length | LONG_LENGTH);
            }
            bodyBytes.writeTo(out);
            return bytes.toByteArray();
        } catch (IOException e) {
            // A byte array stream does not fail.
            throw new IllegalStateException(e);
        }
    }

    static void writeLength(DataOutputStream out, int length) throws IOException {
        if ((length & SHORT_MASK) == 0) {
            out.writeShort(length);
        } else {
            out.writeInt(length | LONG_LENGTH);
        }
    }

    static int readLength(DataInputStream in) throws IOException {
        int length = in.readUnsignedShort();
        if ((length & 0x8000) != 0) {
            length = ((length & 0x7FFF) << 16) | in.readUnsignedShort();
        }
        return length;
    }

    /**
     * A null string is written as an empty one.
     */
    static void writeString(DataOutputStream out, String text) throws IOException {
        byte[] bytes = (text == null ? "" : text).getBytes(StandardCharsets.UTF_8);
        writeLength(out, bytes.length);
        out.write(bytes);
    }

    static String readString(DataInputStream in) throws IOException {
        byte[] bytes = new byte[readLength(in)];
        in.readFully(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /**
     * A null body reads as an empty one.
     */
    static DataInputStream input(byte[] body) {
        return new DataInputStream(new ByteArrayInputStream(body == null ? new byte[0] : body));
    }

    static String mapName(LegacyDataSource dataSource, String subject) {
        if (dataSource != null && dataSource.getPatternManager() != null) {
            return dataSource.getPatternManager().mapName(subject);
        }
        return subject;
    }

    static String reverseMapName(LegacyDataSource dataSource, String subject) {
        if (dataSource != null && dataSource.getPatternManager() != null) {
            return dataSource.getPatternManager().reverseMapName(subject);
        }
        return subject;
    }

    /**
     * Logs a body that could not be read to the end; what was read before is kept.
     */
    static void logParseFailure(LegacyDataSource dataSource, String packet, IOException e) {
        Logger logger = dataSource == null ? Logger.getLogger(PacketCodec.class.getName()) : dataSource.getLogger();
        logger.log(Level.WARNING, "Failed to read a " + packet + " packet to its end", e);
    }
}
