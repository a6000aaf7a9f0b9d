package com.nornemex.datasource.internal.messaging;

import com.nornemex.datasource.internal.DataSourceState;
import com.nornemex.datasource.internal.fields.FieldImpl;
import com.nornemex.datasource.internal.fields.InternalField;
import com.nornemex.datasource.messaging.permission.PermissionMessage;
import com.nornemex.datasrc.interfaces.DSData;
import com.nornemex.datasrc.interfaces.DSField;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * A permission message (DS_PERMISSION_TYPE): a permission key followed by record fields. The key
 * goes as the first field, numbered PERMISSION_KEY_FIELDNUM; it is not in the fields table, so it
 * is kept apart from the record fields.
 */
class PermissionMessageImpl extends RecordMessageBase implements PermissionMessage {

  static final int PERMISSION_KEY_FIELDNUM = 0;
  private String key;

  PermissionMessageImpl(DataSourceState state, String subject, String key) {
    super(state, subject, MessageType.DS_PERMISSION_TYPE);
    this.key = key;
  }

  /**
   * Every field but the key must be in the fields table, as for any record.
   */
  PermissionMessageImpl(DataSourceState state, DSData message) {
    super(state, message.getSubject(), MessageType.DS_PERMISSION_TYPE);
    this.isImage = MessageFlag.messageFlagsFromCode(message.getFlags()).contains(MessageFlag.F_IMAGE);
    for (DSField field : message) {
      if (field.getFieldInfo().getNumber() == PERMISSION_KEY_FIELDNUM) {
        this.key = field.getValue();
      } else {
        setField(field.getFieldInfo().getName(), field.getValue());
      }
    }
  }

  @Override
  public List<InternalField> getMessageFields() {
    List<InternalField> fields = new ArrayList<InternalField>();
    fields.add(new FieldImpl(PERMISSION_KEY_FIELDNUM, key));
    fields.addAll(messageFields);
    return fields;
  }

  @Override
  Collection<MessageFlag> getExtraFlags() {
    return Collections.emptyList();
  }

  @Override
  public String toString() {
    return "Key=<" + key + "> " + super.toString();
  }
}
