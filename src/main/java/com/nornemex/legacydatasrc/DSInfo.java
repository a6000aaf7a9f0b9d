/*
 * Encodes and decodes a peer info message holding a name, a data string, a value, flags, a type
 * bitmask, an id and an optional list of extra strings. The byte-array constructor reads a body
 * with no header. toBytes first sizes the body with getPacketSize, then writes a header carrying
 * the message type and that size, followed by the same body. Serialisation reuses one buffer and
 * stream pair held in fields, so toBytes is synchronized and resets the buffer on each call.
 * Errors in either direction are printed through DSDebug and not thrown.
 */
package com.nornemex.legacydatasrc;

import com.nornemex.datasrc.interfaces.DSSerializable;
import com.nornemex.legacydatasrc.util.DSDebug;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

@Deprecated
class DSInfo implements DSSerializable {
    private static final String UTF_8 = "UTF-8";
    /**
     * Fixed body bytes: six shorts of two bytes each, namely flags, type, id, name length, val and
     * data length.
     */
    private static final int MIN_PACKET_SIZE = 12;
    protected static final int DS_PEERINFO = 5;

    /**
     * Bits tested in type by getTypeName; a type with neither bit set is shown as BROADCAST.
     */
    protected static final int DS_T_ACTIVE = 0x0001;
    protected static final int DS_T_CONTRIB = 0x0002;

    /**
     * Holds different things depending on the path. The parsing constructor sets it to the whole
     * received array length, while toBytes sets it to the body length without the header.
     */
    private int size;
    private String name;
    private int flags;
    private int type;
    private int id;
    private int val;
    private String data;
    /**
     * Stays null until values are supplied. Null and empty lists both write no count at all.
     */
    private List<String> extraVals;

    /**
     * Shared by every toBytes call and reset at its start, so the returned array holds only the
     * latest packet.
     */
    private ByteArrayOutputStream arrayOut;
    private DataOutputStream out;

    @Deprecated
    protected DSInfo(String name, int type) {
        this(name, type, 0, 0);
    }

    @Deprecated
    protected DSInfo(String name, int type, int flags, int id) {
        this(name, type, flags, id, null, null);
    }

    @Deprecated
    protected DSInfo(String name, int type, int flags, int id, String data) {
        this(name, type, flags, id, data, null);
    }

    @Deprecated
    protected DSInfo(String name, int type, int flags, int id, String data, List<String> subspaces) {

        this.name = name;
        this.type = type;
        this.flags = flags;
        this.id = id;
        this.data = data;
        if (subspaces != null) {
            // Copied, so later changes to the caller's list do not reach this packet.
            this.extraVals = new ArrayList<String>(subspaces);
        }
        arrayOut = new ByteArrayOutputStream();
        out = new DataOutputStream(arrayOut);
    }

    public int getSize() {
        return size;
    }

    @Deprecated
    protected void addExtraValue(String str) {
        // Created on first use, so a packet with no extra values keeps a null list.
        if (extraVals == null) {
            extraVals = new ArrayList<String>();
        }
        extraVals.add(str);
    }

    @Deprecated
    protected int getFlags() {
        return flags;
    }

    @Deprecated
    protected void setFlags(int flags) {
        this.flags = flags;
    }

    @Deprecated
    protected int getType() {
        return type;
    }

    @Deprecated
    protected void setType(int type) {
        this.type = type;
    }

    @Deprecated
    protected int getId() {
        return id;
    }

    @Deprecated
    protected void setId(int id) {
        this.id = id;
    }

    @Deprecated
    protected String getName() {
        return name;
    }

    @Deprecated
    protected void setName(String name) {
        this.name = name;
    }

    @Deprecated
    protected int getVal() {
        return val;
    }

    @Deprecated
    protected void setVal(int val) {
        this.val = val;
    }

    @Deprecated
    protected String getData() {
        return data;
    }

    @Deprecated
    protected void setData(String data) {
        this.data = data;
    }

    @Deprecated
    protected int getMessageType() {
        return DS_PEERINFO;
    }

    @Deprecated
    protected int getMessageSize() {
        return size;
    }

    @Deprecated
    protected List<String> getExtraVals() {
        // Returns the live list, so changes made through it appear in the next toBytes.
        return extraVals;
    }

    @Deprecated
    protected void setExtraVals(ArrayList<String> extraVals) {
        // Stores the given list itself, without copying.
        this.extraVals = extraVals;
    }

    @Deprecated
    protected void setOut(DataOutputStream out) {
        this.out = out;
    }

    @Deprecated
    protected void setArrayOut(ByteArrayOutputStream arrayOut) {
        this.arrayOut = arrayOut;
    }

    @Deprecated
    protected DSInfo(byte[] message) {
        // Fields are read in the order toBytes writes them after its header, each string as a
        // short byte length followed by UTF-8 bytes. If the input ends early or holds a bad
        // length, the exception is printed and the fields read so far are kept; the rest keep
        // their defaults.
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(message));
        int numExtraVals = 0;
        try {
            size = message.length;

            int len;

            flags = in.readShort();
            type = in.readShort();
            id = in.readShort();

            len = in.readShort();
            byte[] buffer = new byte[len];
            in.readFully(buffer);
            this.name = new String(buffer, UTF_8);

            val = in.readShort();

            len = in.readShort();
            byte[] dataBuffer = new byte[len];
            in.readFully(dataBuffer);
            this.data = new String(dataBuffer, UTF_8);

            // A count of zero yields an empty list, not null.
            numExtraVals = in.readShort();
            extraVals = new ArrayList<String>(numExtraVals);
            for (int i = 0; i < numExtraVals; ++i) {
                len = in.readShort();
                byte[] extraVal = new byte[len];
                in.readFully(extraVal);
                extraVals.add(new String(extraVal, UTF_8));
            }

        } catch (Exception e) {
            DSDebug.println(e.toString());
        }

    }

    /**
     * Serialises this peer info packet, header included, to an array of bytes.
     */
    @Override
    @Deprecated
    public synchronized byte[] toBytes() {
        try {
            // Reset before sizing, so a failure in getPacketSize returns an empty array rather
            // than bytes from an earlier call.
            arrayOut.reset();
            // Body size only. With name "AB", no data and no extra values it is 12 + 2 = 14, and
            // the whole array is 6 + 14 = 20 bytes.
            size = getPacketSize();
            // Sizes from 0 to 32767 use the short header: a zero short, the type, then the size as
            // a short, six bytes in all.
            if ((size & 0xFFFF8000) == 0) {
                out.writeShort(0);
            }
            out.writeShort(DS_PEERINFO);
            if ((size & 0xFFFF8000) == 0) {
                out.writeShort(size);
            } else {
                // Larger sizes write the type and then the size as an int with its top bit set.
                // The bit is cleared again so that size keeps the plain body length.
                size |= 0x80000000;
                out.writeInt(size);
                size &= 0x7FFFFFFF;
            }

            out.writeShort(flags);

            out.writeShort(type);
            out.writeShort(id);

            byte[] bytes = name.getBytes(UTF_8);
            out.writeShort(bytes.length);
            out.write(bytes);

            out.writeShort(val);

            // A null data writes a zero length, which the parsing constructor reads back as an
            // empty string.
            if (data == null) {
                out.writeShort(0);
            } else {
                bytes = data.getBytes(UTF_8);
                out.writeShort(bytes.length);
                out.write(bytes);
            }
            extraValsToOutStream(out);
            out.flush();
        } catch (Exception e) {
            DSDebug.println("DSInfo.sendToServer() " + e.toString());
        }

        return arrayOut.toByteArray();
    }
    private void extraValsToOutStream(DataOutputStream outstream) throws IOException {
        // A null or empty list writes nothing, not even a zero count. Every value counted is
        // written; a null or empty one as a zero length, which reads back as "".
        if (extraVals != null && extraVals.size() > 0) {
            outstream.writeShort(extraVals.size());
            for (String extraVal : extraVals) {
                byte[] valueAsBytes = extraVal == null ? new byte[0] : extraVal.getBytes(UTF_8);
                outstream.writeShort(valueAsBytes.length);
                outstream.write(valueAsBytes);
            }
        }
    }

    @Deprecated
    protected int getPacketSize() throws UnsupportedEncodingException {
        // Must match what toBytes writes after its header: the fixed twelve bytes, the UTF-8 name
        // and data, and the extra values with their count and lengths.
        int i = MIN_PACKET_SIZE;
        // A null name throws here, so toBytes returns an empty array for it.
        i += name.getBytes(UTF_8).length;
        if (data != null) {
            i += data.getBytes(UTF_8).length;
        }
        i += getSizeOfExtraVals();
        return i;
    }

    private int getSizeOfExtraVals() throws UnsupportedEncodingException {
        // 2 bytes for the size of the list of extra vals
        int i = 0;
        if(extraVals != null && extraVals.size() > 0) {
            i += 2;

            for(String extraVal : extraVals) {
                // 2 bytes for the size of the string
                i += 2;
                if(extraVal != null) {
                    // number of bytes of chars in extraVal
                    i += extraVal.getBytes(UTF_8).length;
                }
            }
        }
        return i;
    }

    public String getTypeName() {

        // For example, type 3 gives ACTIVE|CONTRIB and type 4 gives BROADCAST, since only the two
        // low bits are checked.
        String rtn = "";
        if ((type & DS_T_ACTIVE) != 0) {
            rtn += "ACTIVE";
        }
        if ((type & DS_T_CONTRIB) != 0) {
            if (!rtn.isEmpty()) {
                rtn += "|";
            }
            rtn += "CONTRIB";
        }

        if (rtn.isEmpty()) {
            rtn = "BROADCAST";
        }

        return rtn;
    }

    @Override
    @Deprecated
    public String toString() {
        // The extra values are not part of this text.
        return "DSInfo [Name: " + this.name + ", Size: " + this.size + ", Flags: " + this.flags + ", Type: " + this.type + ", ID: " + this.id + ", Val: " + this.val + ", Data: " + this.data + "]";
    }
}
