package com.nornemex.datasource.internal.messaging;

import com.nornemex.datasource.internal.DataSourceState;
import com.nornemex.datasource.messaging.record.RecordType2Message;
import com.nornemex.datasrc.interfaces.DSData;

import java.util.Collection;
import java.util.Collections;

/**
 * A record message of type 2 (DS_RECORD_TYPE2). Its index field is an ordinary field, so its name
 * must be in the fields table.
 */
class RecordType2MessageImpl extends RecordMessageBase implements RecordType2Message {

  RecordType2MessageImpl(DataSourceState state, String subject, String type2IndexField, String type2IndexValue) {
    super(state, subject, MessageType.DS_RECORD_TYPE2);
    setField(type2IndexField, type2IndexValue);
  }

  RecordType2MessageImpl(DataSourceState state, DSData message) {
    super(state, message);
  }

  @Override
  Collection<MessageFlag> getExtraFlags() {
    return Collections.emptyList();
  }
}
