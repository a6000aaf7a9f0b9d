package com.nornemex.legacydatasrc;

import com.nornemex.datasrc.interfaces.DSSerializable;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A packet that lists subjects: the body is the count, then each subject.
 */
@Deprecated
abstract class DSSubjectList implements DSSerializable {
    private final int messageType;
    private final String[] subjects;

    /**
     * The subjects are mapped by the data source's pattern manager.
     */
    DSSubjectList(LegacyDataSource dataSource, int messageType, String[] subjects) {
        this.messageType = messageType;
        this.subjects = new String[subjects.length];
        for (int i = 0; i < subjects.length; i++) {
            this.subjects[i] = PacketCodec.mapName(dataSource, subjects[i]);
        }
    }

    /**
     * Reads a received body; the subjects are reverse-mapped and a body that ends early keeps the
     * subjects read.
     */
    DSSubjectList(LegacyDataSource dataSource, int messageType, byte[] body) {
        this.messageType = messageType;
        List<String> read = new ArrayList<String>();
        DataInputStream in = PacketCodec.input(body);
        try {
            int count = body == null ? 0 : PacketCodec.readLength(in);
            for (int i = 0; i < count; i++) {
                read.add(PacketCodec.reverseMapName(dataSource, PacketCodec.readString(in)));
            }
        } catch (IOException e) {
            PacketCodec.logParseFailure(dataSource, "subject list", e);
        }
        this.subjects = read.toArray(new String[read.size()]);
    }

    String[] getSubjects() {
        return subjects;
    }

    @Override
    public byte[] toBytes() {
        return PacketCodec.toBytes(messageType, out -> {
            PacketCodec.writeLength(out, subjects.length);
            for (String subject : subjects) {
                PacketCodec.writeString(out, subject);
            }
        });
    }
}
