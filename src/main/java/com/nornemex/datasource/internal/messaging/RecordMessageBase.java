/*
 * Shared base for record messages, keeping named fields through a FieldOperations helper bound to
 * the state's field manager and the inherited messageFields. A message starts empty or copies
 * every DSData field in order by number, name and value. It also keeps a latency chain: an initial
 * timestamp field is set once, and each later point appends an elapsed time and an event name to
 * two comma-separated list fields. Subclasses supply extra flags through getExtraFlags, which
 * getFlags adds after image and non-active.
 */
package com.nornemex.datasource.internal.messaging;

import com.nornemex.datasource.DataSourceConfiguration;
import com.nornemex.datasource.internal.DataSourceState;
import com.nornemex.datasource.internal.fields.FieldOperations;
import com.nornemex.datasource.messaging.Field;
import com.nornemex.datasource.messaging.record.RecordMessage;
import com.nornemex.datasrc.interfaces.DSData;
import com.nornemex.datasrc.interfaces.DSField;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

abstract class RecordMessageBase extends AbstractMessage implements RecordMessage {

  private final FieldOperations fieldOps;
  private final DataSourceState state;
  /**
   * Only setInitialLatencyChainTime sets this, so a timestamp field copied in from DSData does not
   * block a first call.
   */
  private boolean isInitialLatencyChainTimeStampSet = false;

  RecordMessageBase(DataSourceState state, String subject, MessageType messageType) {
    super(subject, messageType);
    this.state = state;
    fieldOps = new FieldOperations(state.getFieldManager(), messageFields);
  }

  RecordMessageBase(DataSourceState state, DSData message) {
    // The message type comes from the DSData type code rather than being fixed by the subclass.
    super(message.getSubject(), MessageType.toMessageType(message.getType()));
    this.state = state;
    fieldOps = new FieldOperations(state.getFieldManager(), messageFields);
    Collection<MessageFlag> flagsFromMessage = MessageFlag.messageFlagsFromCode(message.getFlags());
    this.isImage = flagsFromMessage.contains(MessageFlag.F_IMAGE);
    for(DSField field : message) {
      int fieldNumber = field.getFieldInfo().getNumber();
      String fieldName = field.getFieldInfo().getName();
      String value = field.getValue();
      this.fieldOps.addField(fieldNumber, fieldName, value);
    }
  }


  /********************************************************************
   *
   * Latency Chain
   *
   ********************************************************************/

  /**
   * Sets the initial latency chain timestamp; may only be called once.
   */
  @Override
  public void setInitialLatencyChainTime(long milliseconds){
    if(this.isInitialLatencyChainTimeStampSet){
      throw new IllegalStateException("setInitialLatencyChainTime called multiple times on: "+this);
    }

    // addLatencyChainPoint looks up the start time under the configured init-ts name, so it finds
    // this value only when that name and this one agree.
    String initialTimeStampFieldName = this.state.getInternalDataSource().getLatencyInitTimeStampFieldName();
    this.isInitialLatencyChainTimeStampSet = true;
    // Stored as a decimal string, for example 1000 becomes "1000", which addLatencyChainPoint
    // later parses back with Long.parseLong.
    this.fieldOps.addField(initialTimeStampFieldName, "" + milliseconds);
  }

  /**
   * Adds latency values to the message
   */
  @Override
  public void addLatencyChainPoint(String pointName, long milliseconds){
    DataSourceConfiguration config = this.state.getInternalDataSource().getConfiguration();
    // load configuration
    String initTs = config.getStringValue("latency-chain-init-ts-field", "LTY_INIT_TS");
    String listTs = config.getStringValue("latency-chain-list-ts-field", "LTY_LIST_TS");
    String listEvent = config.getStringValue("latency-chain-list-event-field", "LTY_LIST_EVENT");
    // With no chain name configured, the application name prefixes each event.
    String chainName = config.getStringValue("latency-chain-name", config.getAppName());


    // make sure the first timestamp is set
    if( !fieldOps.containsField(initTs)){
      throw new IllegalStateException("Cannot add latency point since initial timestamp field '"+initTs+"' not set:"+this);
    }

    // calculate the difference
    long initialTimestamp = Long.parseLong(fieldOps.getField(initTs));
    // For example, a start time of 1000 and a point at 1250 give an elapsed time of 250.
    long diff = milliseconds - initialTimestamp;

    // get the existing data
    String listTsValue = "";
    String listEventValue = "";

    // A comma goes in only when a value is already present, so a first point gives "250" and a
    // second one at 1290 gives "250,290".
    if(fieldOps.containsField(listTs)){
      listTsValue = fieldOps.getField(listTs);
      if(listTsValue.length() > 0){
        listTsValue += ",";
      }
    }

    if(fieldOps.containsField(listEvent)){
      listEventValue = fieldOps.getField(listEvent);
      if(listEventValue.length() > 0){
        listEventValue += ",";
      }
    }

    // append the new value
    listTsValue += String.valueOf(diff);
    // For example, chain "app" and point "recv" give the event "app_recv".
    listEventValue += chainName+"_"+pointName;

    // write current value
    fieldOps.setField(listTs, listTsValue);
    fieldOps.setField(listEvent, listEventValue);
  }

  /********************************************************************
   *
   * RecordMessage Interface
   *
   ********************************************************************/
  public void clearFields() {
    fieldOps.clearFields();
  }
  public boolean containsField(String fieldName) {
    return fieldOps.containsField(fieldName);
  }
  public String getField(String fieldName) {
    return fieldOps.getField(fieldName);
  }
  public List<Field> getFields() {
    // Returns a read-only copy, so later field changes do not show in a list already handed out.
    return Collections.unmodifiableList(new ArrayList<Field>(fieldOps.getFields()));
  }
  public void removeField(String fieldName) {
    fieldOps.removeField(fieldName);
  }
  public void setField(String fieldName, String value) {
    fieldOps.setField(fieldName, value);
  }

  /********************************************************************
   *
   * Interface InternalMessage
   *
   ********************************************************************/

  @Override
  public Collection<MessageFlag> getFlags(){
    List<MessageFlag> flags = new ArrayList<MessageFlag>();
    if(this.isImage){
      flags.add(MessageFlag.F_IMAGE);
    }
    if(isNonActive){
      flags.add(MessageFlag.F_NONACTIVE);
    }
    flags.addAll(getExtraFlags());
    return flags;
  }

  @Override
  public String toString(){
    return "Subject=<"+this.subject+"> Image="+this.isImage+" "+this.fieldOps.toString();
  }

  /**
   * Flags specific to the subclass, appended after the image and non-active flags.
   */
  abstract Collection<MessageFlag> getExtraFlags();
}
