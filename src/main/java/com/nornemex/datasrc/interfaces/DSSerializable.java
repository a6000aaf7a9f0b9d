package com.nornemex.datasrc.interfaces;

/**
 * A packet that can be written to a peer.
 */
public interface DSSerializable {

    /**
     * @return the whole packet: the six-byte header (a zero short, the type and a 16-bit length,
     *         or the type and a 32-bit length with the top bit set) followed by the body
     */
    public byte[] toBytes();
}
