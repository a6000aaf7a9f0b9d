package com.nornemex.legacydatasrc;

import com.nornemex.datasrc.interfaces.DSPermission;

/**
 * An update of the permission data type. Global permissions carry the 0x100 flag. The user has no
 * place in the packet.
 */
@Deprecated
class DSPermissionImpl extends DSDataImpl implements DSPermission {

    DSPermissionImpl(LegacyDataSource dataSource, String subject) {
        this(dataSource, subject, 0);
    }

    DSPermissionImpl(LegacyDataSource dataSource, String subject, int flags) {
        super(dataSource, subject, DSTypes.DS_PERMISSION_TYPE, flags);
    }

    DSPermissionImpl(LegacyDataSource dataSource, String subject, String user) {
        this(dataSource, subject, 0);
    }

    DSPermissionImpl(LegacyDataSource dataSource, String subject, String user, int flags) {
        this(dataSource, subject, flags);
    }
}
