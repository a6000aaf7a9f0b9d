/*
 * Builds or reads a subject discard list; DSSubjectList maps and encodes the subjects and writes
 * DS_SUBJDSC as the packet type.
 */
package com.nornemex.legacydatasrc;

/**
 * Subject discard packet of message type DS_SUBJDSC.
 */
@Deprecated
class DSDiscard extends DSSubjectList {

    DSDiscard(LegacyDataSource dataSource, String[] subjects) {
        super(dataSource, MessageType.DS_SUBJDSC, subjects);
    }

    DSDiscard(LegacyDataSource dataSource, byte[] body) {
        super(dataSource, MessageType.DS_SUBJDSC, body);
    }
}
