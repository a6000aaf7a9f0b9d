/*
 * Type 1 record message. RecordMessageBase holds the state and the fields. This class sets the
 * type DS_RECORD_TYPE (code 222) for messages created from a subject and adds no flags of its own.
 * A message read from a DSData is passed straight to the base constructor.
 */
package com.nornemex.datasource.internal.messaging;

import com.nornemex.datasource.internal.DataSourceState;
import com.nornemex.datasource.messaging.record.RecordType1Message;
import com.nornemex.datasrc.interfaces.DSData;

import java.util.Collection;
import java.util.Collections;

/**
 * A record message of type 1 (DS_RECORD_TYPE), with no flags of its own.
 */
class RecordType1MessageImpl extends RecordMessageBase implements RecordType1Message {

  RecordType1MessageImpl(DataSourceState state, String subject) {
    super(state, subject, MessageType.DS_RECORD_TYPE);
  }

  RecordType1MessageImpl(DataSourceState state, DSData message) {
    super(state, message);
  }

  @Override
  Collection<MessageFlag> getExtraFlags() {
    return Collections.emptyList();
  }
}
