package com.nornemex.datasrc.interfaces;

/**
 * Interface for a status packet (or event).<br>
 * <br>
 * <DL>
 * <DT>Status packets are constructed as follows:</DT>
 * <br>
 * <DD>
 * 
 * <pre>
 *      Message Type    Message Length     Status   Seq.no  Sub.no    Subject         Text
 * &lt;-1 byte------&gt;&lt;------4 bytes-----&gt;&lt;-2 bytes-&gt;&lt;2 bytes-&gt;&lt;2 bytes-&gt;&lt;variable-long&gt;&lt;variable-long&gt;
 * </pre>
 * 
 * </DD>
 * </DL>
 * 
 * @see DSPacket
 * 
 */

public interface DSStatus extends DSPacket {
    // Constant definitions of status event flags

    public static final int S_INFO = 0x0000; // Informational message only i.e.
                                             // Not an error
    public static final int S_STALE = 0x0001; // Subject data cleared / package
                                              // offline
    public static final int S_REMOVE = 0x0002; // Subject does not exist
    public static final int S_NOTSTALE = 0x0004; // Data manager is telling the
                                                 // cachers a subject has come
                                                 // from stale to online. This
                                                 // should not be sent to peers
    public static final int S_NOTMAPPED = 0x0008; // data manager has gone dead
    /**
     * The flags are single bits that can be combined. S_UPDCLR sits in the high byte, away from
     * the low-byte flags, so S_STALE | S_UPDCLR gives 0x0101.
     */
    public static final int S_UPDCLR = 0x0100; // Clear data for subject

    public String getSubject();

    /**
     * A bit set of the S_ constants, tested with a mask. S_INFO is 0, so it means no bits are set
     * and a mask cannot detect it.
     */
    public int getFlags();

    public int getCode();

    public String getMessage();
}
