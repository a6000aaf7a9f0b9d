package com.nornemex.legacydatasrc;

import com.nornemex.datasrc.interfaces.DSPermission;

/**
 * An update of the permission data type. Global permissions carry the 0x100 flag.
 */
@Deprecated
class DSPermissionImpl extends DSDataImpl implements DSPermission {
    private final String user;

    DSPermissionImpl(LegacyDataSource dataSource, String subject) {
        this(dataSource, subject, null, 0);
    }

    DSPermissionImpl(LegacyDataSource dataSource, String subject, int flags) {
        this(dataSource, subject, null, flags);
    }

    DSPermissionImpl(LegacyDataSource dataSource, String subject, String user) {
        this(dataSource, subject, user, 0);
    }

    DSPermissionImpl(LegacyDataSource dataSource, String subject, String user, int flags) {
        super(dataSource, subject, DSTypes.DS_PERMISSION_TYPE, flags);
        this.user = user;
    }
}
