/*
 * Type 3 record message. It differs from type 1 only in the type DS_RECORD_TYPE3 (code 226) that
 * it passes when created from a subject. The fields and the state are kept by RecordMessageBase,
 * which also handles messages read from a DSData, and this class adds no flags.
 */
package com.nornemex.datasource.internal.messaging;

import com.nornemex.datasource.internal.DataSourceState;
import com.nornemex.datasource.messaging.record.RecordType3Message;
import com.nornemex.datasrc.interfaces.DSData;

import java.util.Collection;
import java.util.Collections;

/**
 * A record message of type 3 (DS_RECORD_TYPE3), with no flags of its own.
 */
class RecordType3MessageImpl extends RecordMessageBase implements RecordType3Message {

  RecordType3MessageImpl(DataSourceState state, String subject) {
    super(state, subject, MessageType.DS_RECORD_TYPE3);
  }

  RecordType3MessageImpl(DataSourceState state, DSData message) {
    super(state, message);
  }

  @Override
  Collection<MessageFlag> getExtraFlags() {
    return Collections.emptyList();
  }
}
