package com.nornemex.datasource.messaging.permission;

import com.nornemex.datasource.messaging.record.RecordMessage;

/**
 * Represents a Permission message, a record created with a permission key.
 */
public interface PermissionMessage extends RecordMessage {

}
