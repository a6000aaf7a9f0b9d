package com.nornemex.datasrc.interfaces;

/**
 * A packet telling peers that no data is available for a subject.
 */
public interface DSNoData extends DSPacket {

    public String getSubject();
}
