/*
 * Builds or reads a subject request list; DSSubjectList maps and encodes the subjects and writes
 * DS_SUBJREQ as the packet type.
 */
package com.nornemex.legacydatasrc;

/**
 * Subject request packet of message type DS_SUBJREQ.
 */
@Deprecated
class DSRequest extends DSSubjectList {

    DSRequest(LegacyDataSource dataSource, String[] subjects) {
        super(dataSource, MessageType.DS_SUBJREQ, subjects);
    }

    DSRequest(LegacyDataSource dataSource, byte[] body) {
        super(dataSource, MessageType.DS_SUBJREQ, body);
    }
}
