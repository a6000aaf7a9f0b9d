/*
 * A data update with the record data type; flags default to 0, and DSDataImpl maps the subject and
 * draws the sequence number.
 */
package com.nornemex.legacydatasrc;

import com.nornemex.datasrc.interfaces.DSRecord;

/**
 * An update of the record data type.
 */
@Deprecated
class DSRecordImpl extends DSDataImpl implements DSRecord {

    DSRecordImpl(LegacyDataSource dataSource, String subject) {
        this(dataSource, subject, 0);
    }

    DSRecordImpl(LegacyDataSource dataSource, String subject, int flags) {
        super(dataSource, subject, DSTypes.DS_RECORD_TYPE, flags);
    }
}
