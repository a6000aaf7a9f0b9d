/*
 * Builds a no-data packet for one subject and hands itself to the data source for sending. The
 * subject is mapped once, at construction, through the data source's pattern manager. toBytes
 * fills a fresh buffer on each call and always uses the short header form.
 */
package com.nornemex.legacydatasrc;

import com.nornemex.datasrc.interfaces.DSNoData;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

@Deprecated
class DSNoDataImpl implements DSNoData {

    protected static final int DS_NODATA = 0x0002;
    /**
     * Counts the sequence, flags, type and trailing zero shorts of the body.
     */
    private static final int NO_DATA_PKT_HEADER_SIZE = 8;

    private LegacyDataSource dataSource;
    private int sequence;
    private String subject;
    private int type;
    private int flags;

    @Deprecated
    DSNoDataImpl(LegacyDataSource dataSource, String subject, int flags) {
        this.dataSource = dataSource;
        // The data source must have a pattern manager, since it is called here without a null
        // check.
        this.subject = dataSource.getPatternManager().mapName(subject);
        this.flags = flags;
    }

    @Override
    @Deprecated
    public void sendToPeer(int peer) {
        dataSource.sendToPeer(peer, this);
    }

    @Override
    @Deprecated
    public void sendDirect() {
        dataSource.sendDirect(this);
    }

    @Override
    @Deprecated
    public void send() {
        dataSource.send(this);
    }

    @Override
    @Deprecated
    public byte[] toBytes() {
        ByteArrayOutputStream bOut = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bOut);
        try {
            byte[] subjectBytes = this.subject.getBytes("UTF-8");

            // Example: subject "AB" gives 8 + 2 + 2 = 12, and 6 + 12 = 18 bytes in all.
            int packetSize = NO_DATA_PKT_HEADER_SIZE;
            packetSize += 2;
            packetSize += subjectBytes.length;

            out.writeShort(0);//For short packet size flag
            out.writeShort(DS_NODATA);
            out.writeShort(packetSize);
            // sequence and type are never assigned in this class, so both are written as zero.
            out.writeShort(this.sequence);
            out.writeShort(this.flags);
            out.writeShort(this.type);
            out.writeShort(subjectBytes.length);
            out.write(subjectBytes);
            out.writeShort(0);
            out.flush();
        } catch (IOException exception) {
        }

        return bOut.toByteArray();
    }

    @Override
    @Deprecated
    public String getSubject() {
        return subject;
    }

}
