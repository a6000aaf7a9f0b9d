package com.nornemex.legacydatasrc;

import com.nornemex.datasrc.fields.FieldManager;
import com.nornemex.datasrc.interfaces.DSData;
import com.nornemex.datasrc.interfaces.DSField;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

/**
 * Update packet of message type DS_DATAUPDATE, or DS_DATAUPDATE2 when a field carries flags. The
 * body is the sequence, flags and data type shorts, the subject, the field count, then per field a
 * 32-bit number, in DS_DATAUPDATE2 a flags short, and the value. A no-data packet has the same
 * start and a count of 0, so it is read by this class too.
 */
public class DSDataImpl implements DSData {
    private LegacyDataSource dataSource;
    private String subject = "";
    private int sequence;
    private int flags;
    private int type;
    private final List<DSFieldImpl> fields = new ArrayList<DSFieldImpl>();

    /**
     * A record update; the subject is mapped by the data source's pattern manager.
     */
    public DSDataImpl(LegacyDataSource dataSource, String subject) {
        this(dataSource, subject, DSTypes.DS_RECORD_TYPE);
    }

    public DSDataImpl(LegacyDataSource dataSource, String subject, int type) {
        this(dataSource, subject, type, 0);
    }

    public DSDataImpl(LegacyDataSource dataSource, String subject, int type, int flags) {
        this.dataSource = dataSource;
        this.subject = PacketCodec.mapName(dataSource, subject);
        this.type = type;
        this.flags = flags;
        this.sequence = LegacyDataSource.nextSequenceNumber() & 0xFFFF;
    }

    /**
     * Reads a received body; the subject is reverse-mapped. A null body gives an empty update, and a
     * body that ends early keeps what was read.
     * 
     * @param dataSource the receiving data source, or null
     * @param dsUpdate2 true for DS_DATAUPDATE2, whose fields carry flags
     */
    public DSDataImpl(LegacyDataSource dataSource, byte[] message, boolean dsUpdate2) {
        this.dataSource = dataSource;
        if (message == null) {
            return;
        }
        DataInputStream in = PacketCodec.input(message);
        try {
            sequence = in.readUnsignedShort();
            flags = in.readUnsignedShort();
            type = in.readUnsignedShort();
            subject = PacketCodec.reverseMapName(dataSource, PacketCodec.readString(in));
            int count = PacketCodec.readLength(in);
            for (int i = 0; i < count; i++) {
                int number = in.readInt();
                int fieldFlags = dsUpdate2 ? in.readUnsignedShort() : 0;
                fields.add(new DSFieldImpl(getFieldManager(), number, PacketCodec.readString(in), fieldFlags));
            }
        } catch (IOException e) {
            PacketCodec.logParseFailure(dataSource, "data update", e);
        }
    }

    /**
     * A copy with its own subject, flags and fields, so it can be changed without changing the
     * original.
     */
    public DSDataImpl(DSData data) {
        if (data instanceof DSDataImpl) {
            this.dataSource = ((DSDataImpl) data).dataSource;
            this.sequence = ((DSDataImpl) data).sequence;
        }
        this.subject = data.getSubject();
        this.flags = data.getFlags();
        this.type = data.getType();
        for (DSField field : data) {
            addData(field);
        }
    }

    private FieldManager getFieldManager() {
        return dataSource == null ? null : dataSource.getFieldManager();
    }

    @Override
    public String getSubject() {
        return subject;
    }

    public void setSubjectWithoutMapping(String subject) {
        this.subject = subject;
    }

    public int getSequenceNumber() {
        return sequence;
    }

    @Override
    public int getFlags() {
        return flags;
    }

    @Override
    public void setFlags(int flags) {
        this.flags = flags;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int count() {
        return fields.size();
    }

    /**
     * The field's number, value and flags are copied, and its name is then taken from this data
     * source's field table.
     */
    @Override
    public void addData(DSField field) {
        fields.add(new DSFieldImpl(getFieldManager(), field.getFieldInfo().getNumber(), field.getValue(), field.getFlags()));
    }

    @Override
    public void addData(int fieldNumber, String value) {
        fields.add(new DSFieldImpl(getFieldManager(), fieldNumber, value));
    }

    @Override
    public void addData(int fieldNumber, long value) {
        addData(fieldNumber, String.valueOf(value));
    }

    public DSField getFieldByIndex(int index) {
        return fields.get(index);
    }

    @Override
    public DSField getFieldByFieldNumber(int fieldNumber) {
        for (DSFieldImpl field : fields) {
            if (field.getNumber() == fieldNumber) {
                return field;
            }
        }
        return null;
    }

    @Override
    public Enumeration<String> getValues() {
        List<String> values = new ArrayList<String>(fields.size());
        for (DSFieldImpl field : fields) {
            values.add(field.getValue());
        }
        return Collections.enumeration(values);
    }

    @Override
    public Iterator<DSField> iterator() {
        return Collections.<DSField>unmodifiableList(fields).iterator();
    }

    @Override
    public byte[] toBytes() {
        boolean withFieldFlags = false;
        for (DSFieldImpl field : fields) {
            withFieldFlags |= field.getFlags() != 0;
        }
        final boolean dsUpdate2 = withFieldFlags;
        return PacketCodec.toBytes(dsUpdate2 ? MessageType.DS_DATAUPDATE2 : MessageType.DS_DATAUPDATE, out -> {
            out.writeShort(sequence);
            out.writeShort(flags);
            out.writeShort(type);
            PacketCodec.writeString(out, subject);
            PacketCodec.writeLength(out, fields.size());
            for (DSFieldImpl field : fields) {
                out.writeInt(field.getNumber());
                if (dsUpdate2) {
                    out.writeShort(field.getFlags());
                }
                PacketCodec.writeString(out, field.getValue());
            }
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
