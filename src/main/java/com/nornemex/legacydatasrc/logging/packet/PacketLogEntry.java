package com.nornemex.legacydatasrc.logging.packet;

import com.nornemex.legacydatasrc.DSTypes;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * Represents the entry into the packet log after the initial ascii title header.
 * 
 * @deprecated
 */
@Deprecated
public class PacketLogEntry implements DSTypes
{
    /**
     * The 28 bytes are: seconds and microseconds (4 each), address (4), marker or direction byte
     * plus padding (2), type, id and num (2 each), length (4) and padding (4). toBytes then adds
     * direction, padding, version and label length (6 bytes), followed by the label itself.
     */
    public static final int FIXED_SIZE = 28;

    private static final byte PACKET_LOG_NEW_HEADER_CHAR = '!';

    private long time;
    private byte address[] = new byte[4];
    private byte dir = '>';
    private short type;
    private int id;
    private int num;
    private int length;
    private short version;
    private String label;
    private int pos;

    /**
     * Gets the entry in bytes to write to the log.
     * 
     * @return the entry as a <code>byte[]</code>
     * @throws IOException
     *             if I/O problems will be thrown while writing the log
     */
    public byte[] toBytes() throws IOException
    {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bout);
        // Splits milliseconds into whole seconds and the remainder in microseconds: 1234567 ms
        // gives s=1234 and micros=567000.
        long micros = time % 1000L * 1000L;
        long s = time / 1000L;
        // Seconds are truncated to 32 bits.
        out.writeInt((int) s);
        out.writeInt((int) micros);
        out.write(address);
        // '!' sits where older entries held the direction byte; parseVariable uses it to tell that
        // a variable part follows.
        out.write(PACKET_LOG_NEW_HEADER_CHAR);
        out.write(0); // padding
        out.writeShort(type);
        // id and num are written as 16 bits, and readShort sign-extends them, so 40000 reads back
        // as -25536.
        out.writeShort(id);
        out.writeShort(num);
        out.writeInt(length);
        out.writeInt(0); // padding
        out.write(dir);
        out.write(0); // padding
        out.writeShort(version);

        // do variable length stuff now

        if ((label != null) && (label.length() != 0))
        {
            // The written length is the char count, which matches the one byte per char that
            // writeBytes emits.
            out.writeShort(label.length());
            out.writeBytes(label); // writeBytes cuts off top byte! bug - read in as such
        }
        else
        {
            // A null or empty label is written as length 0 and reads back as null, so getIdOrLabel
            // then falls back to the id.
            out.writeShort(0);
        }
        out.flush();
        return bout.toByteArray();
    }

    /**
     * Parses the fixed data from the record.
     * 
     * @param data
     *            data to be written to the log
     */
    public void parseFixed(byte[] data)
    {
        // data must hold at least FIXED_SIZE bytes; pos restarts at 0 on every call.
        pos = 0;
        int s = readInt(data);
        int micros = readInt(data);
        // Reverses toBytes: 1234 s and 567000 microseconds give 1234567 ms. Multiplying by 1000L
        // keeps the seconds from overflowing int.
        time = (s * 1000L) + (micros / 1000);
        System.arraycopy(data, pos, address, 0, 4);
        pos += 4;
        dir = data[pos];
        // Skips the marker or direction byte and its padding byte.
        pos += 2;
        type = readShort(data);
        id = readShort(data);
        num = readShort(data);
        length = readInt(data);
        readInt(data); // discard padding
    }

    /**
     * Gets the variable data from the log record.
     * 
     * @param in
     *            stream of data to be written to the log
     * @throws IOException
     *             if I/O problems will be thrown while writing the log
     */
    public void parseVariable(DataInputStream in) throws IOException
    {
        // Call after parseFixed. Only entries with the '!' marker carry a variable part; for any
        // other entry nothing is read from the stream.
        if (dir == PACKET_LOG_NEW_HEADER_CHAR)
        {
            // nasty shortcut - only care about length if new, dir not valid if old:
            dir = in.readByte();
            in.readByte(); // discard padding
            version = in.readShort();
            int labellen = in.readShort();
            if (labellen > 0)
            {
                byte[] labelBytes = new byte[labellen];
                in.readFully(labelBytes);
                // Decoded with the platform default charset.
                label = new String(labelBytes);
            }
        }
    }

    private int readInt(byte[] data)
    {
        long x = 0L;
        // Masking with long constants strips the sign extension that a negative byte gets when it
        // is promoted to int.
        x |= (data[pos + 0] << 24) & 0xFF000000L;
        x |= (data[pos + 1] << 16) & 0x00FF0000L;
        x |= (data[pos + 2] << 8) & 0x0000FF00L;
        x |= (data[pos + 3] << 0) & 0x000000FFL;
        pos += 4;
        return (int) x;
    }

    private short readShort(byte[] data)
    {
        long x = 0L;
        x |= (data[pos + 0] << 8) & 0xFF00;
        x |= (data[pos + 1] << 0) & 0x00FF;
        pos += 2;
        return (short) x;
    }

    @SuppressWarnings("unused")    
    private byte [] setInt(byte[] data, int x)
    {
        data[pos + 0] = (byte) (x >>> 24);
        data[pos + 1] = (byte) (x >>> 16);
        data[pos + 2] = (byte) (x >>> 8);
        data[pos + 3] = (byte) (x >>> 0);
        pos += 4;
        return data;
    }

    @SuppressWarnings("unused")
    private byte[] setShort(byte[] data, short x)
    {
        data[pos + 0] = (byte) (x >>> 8);
        data[pos + 1] = (byte) (x >>> 0);
        pos += 2;
        return data;
    }

    public long getTime()
    {
        return this.time;
    }

    public void setTime(long time)
    {
        this.time = time;
    }

    public int getId()
    {
        return this.id;
    }

    public String getIdOrLabel()
    {
        return label != null ? label : String.valueOf(id);
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public int getNum()
    {
        return this.num;
    }

    public void setNum(int num)
    {
        this.num = num;
    }

    public byte[] getAddress()
    {
        // Returns the internal array, not a copy.
        return this.address;
    }

    public void setAddress(byte[] address)
    {
        // Stores the caller's array without copying. toBytes writes all of it, so a length other
        // than 4 shifts every later field.
        this.address = address;
    }

    public byte getDir()
    {
        return this.dir;
    }

    public void setDir(byte dir)
    {
        this.dir = dir;
    }

    public short getType()
    {
        return this.type;
    }

    public void setType(short type)
    {
        this.type = type;
    }

    public int getLength()
    {
        return this.length;
    }

    public void setLength(int length)
    {
        this.length = length;
    }

    public short getVersion()
    {
        return this.version;
    }

    public void setVersion(short version)
    {
        this.version = version;
    }

    public String getLabel()
    {
        return this.label;
    }

    public void setLabel(String label)
    {
        this.label = label;
    }

    @Override
    public String toString()
    {
        StringBuilder builder = new StringBuilder();
        builder.append("PacketLogEntry [time=");
        builder.append(time);
        builder.append(", id=");
        builder.append(id);
        builder.append(", num=");
        builder.append(num);
        builder.append(", address=");
        builder.append(Arrays.toString(address));
        builder.append(", dir=");
        builder.append((char) dir);
        builder.append(", type=");
        builder.append(type);
        builder.append(", length=");
        builder.append(length);
        builder.append(", version=");
        builder.append(version);
        builder.append(", label=");
        builder.append(label);
        builder.append("]");
        return builder.toString();
    }
}
