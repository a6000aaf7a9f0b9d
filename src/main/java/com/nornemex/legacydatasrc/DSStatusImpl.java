package com.nornemex.legacydatasrc;

import com.nornemex.datasrc.interfaces.DSStatus;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Status packet of message type DS_STATUS. The body is the status flags, sequence and code shorts,
 * then the subject and the text.
 */
@Deprecated
class DSStatusImpl implements DSStatus {
    private final LegacyDataSource dataSource;
    private String subject = "";
    private int flags;
    private int sequence;
    private int code;
    private String message = "";

    /**
     * The subject is mapped by the data source's pattern manager.
     */
    DSStatusImpl(LegacyDataSource dataSource, String subject, int flags, int code, String message) {
        this.dataSource = dataSource;
        this.subject = PacketCodec.mapName(dataSource, subject);
        this.flags = flags;
        this.code = code;
        this.message = message;
        this.sequence = LegacyDataSource.nextSequenceNumber() & 0xFFFF;
    }

    /**
     * Reads a received body; the subject is reverse-mapped and a body that ends early keeps what
     * was read.
     */
    DSStatusImpl(LegacyDataSource dataSource, byte[] body) {
        this.dataSource = dataSource;
        DataInputStream in = PacketCodec.input(body);
        try {
            flags = in.readUnsignedShort();
            sequence = in.readUnsignedShort();
            code = in.readUnsignedShort();
            subject = PacketCodec.reverseMapName(dataSource, PacketCodec.readString(in));
            message = PacketCodec.readString(in);
        } catch (IOException e) {
            PacketCodec.logParseFailure(dataSource, "status", e);
        }
    }

    @Override
    public String getSubject() {
        return subject;
    }

    @Override
    public int getFlags() {
        return flags;
    }

    @Override
    public int getCode() {
        return code;
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public byte[] toBytes() {
        return PacketCodec.toBytes(MessageType.DS_STATUS, out -> {
            out.writeShort(flags);
            out.writeShort(sequence);
            out.writeShort(code);
            PacketCodec.writeString(out, subject);
            PacketCodec.writeString(out, message);
        });
    }

    @Override
    public void send() {
        dataSource.send(this);
    }

    @Override
    public void sendToPeer(int peer) {
        dataSource.sendToPeer(peer, this);
    }

    @Override
    public void sendDirect() {
        dataSource.sendDirect(this);
    }
}
