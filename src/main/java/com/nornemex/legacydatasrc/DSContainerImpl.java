/*
 * A data update whose packet carries the container data type; DSDataImpl maps the subject and
 * draws the sequence number, and flags default to 0.
 */
package com.nornemex.legacydatasrc;

import com.nornemex.datasrc.interfaces.DSContainer;

/**
 * An update of the container data type.
 */
@Deprecated
class DSContainerImpl extends DSDataImpl implements DSContainer {

    DSContainerImpl(LegacyDataSource dataSource, String subject) {
        this(dataSource, subject, 0);
    }

    DSContainerImpl(LegacyDataSource dataSource, String subject, int containerFlags) {
        super(dataSource, subject, DSTypes.DS_CONTAINER_TYPE, containerFlags);
    }
}
