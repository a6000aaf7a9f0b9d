/*
 * Binds one subject to one peer and sends everything given to it to that peer. Creating messages
 * goes through the shared DataSourceState's message factory, and sending goes through its internal
 * data source. The state therefore has to provide both before any create or send call is made.
 * Apart from that, the channel keeps only its fixed subject and peer.
 */
package com.nornemex.datasource.internal.channel;

import com.nornemex.datasource.Peer;
import com.nornemex.datasource.SubjectError;
import com.nornemex.datasource.SubjectErrorEvent;
import com.nornemex.datasource.channel.Channel;
import com.nornemex.datasource.internal.DataSourceState;
import com.nornemex.datasource.internal.InternalSubjectErrorEvent;
import com.nornemex.datasource.messaging.record.GenericMessage;
import com.nornemex.datasource.messaging.record.RecordMessage;
import com.nornemex.datasource.messaging.record.RecordType1Message;

/**
 * Default implementation of the Channel interface
 */
public class ChannelImpl implements Channel {

  /**
   * Fixed at construction; together with peer it identifies this channel.
   */
  private final String subject;
  private final Peer peer;
  private final DataSourceState state;

  /**
   * Creates a channel with the specified subject, peer and state
   * 
   * @param state
   * @param subject
   * @param peer
   */
  public ChannelImpl(DataSourceState state, String subject, Peer peer) {
    this.state = state;
    this.subject = subject;
    this.peer = peer;

  }

  /**
   * @see com.nornemex.datasource.channel.Channel#createRecordMessage(String)
   */
  @Override
  public RecordType1Message createRecordMessage(String subject) {
    // The new message takes the subject argument, not this channel's own subject; pass
    // getSubject() to address the channel's subject.
    return state.getMessageFactory().createRecordType1Message(subject);
  }

  /**
   * @see com.nornemex.datasource.channel.Channel#getPeer()
   */
  @Override
  public Peer getPeer() {
    return peer;
  }

  /**
   * @see com.nornemex.datasource.channel.Channel#getSubject()
   */
  @Override
  public String getSubject() {
    return subject;
  }

  /**
   * @see Channel#sendRecordMessage(com.nornemex.datasource.messaging.record.RecordMessage)
   */
  @Override
  public void sendRecordMessage(RecordMessage message) {
    // Works the same as sendMessage: the message goes to the bound peer whatever subject it
    // carries.
    state.getInternalDataSource().sendMessageToPeer(peer, message);
  }

  /**
   * @return a string describing this channel's subject and peer index
   */
  @Override
  public String toString() {
    // Shows the peer's index rather than the peer itself, so the peer must be non-null here.
    return "Channel[subject=" + subject + ", peerIndex=" + peer.getIndex() + "]";
  }

  /**
   * @see com.nornemex.datasource.channel.Channel#createMessage(String)
   */
  @Override
  public GenericMessage createMessage(String subject) {
    return state.getMessageFactory().createGenericMessage(subject);
  }

  /**
   * @see com.nornemex.datasource.channel.Channel#sendMessage(com.nornemex.datasource.messaging.record.RecordMessage)
   */
  @Override
  public void sendMessage(RecordMessage message) {
    // Works the same as sendRecordMessage, through the same internal data source call.
    state.getInternalDataSource().sendMessageToPeer(peer, message);
  }

  @Override
  public void sendSubjectError(String subject, SubjectError error) {
    SubjectErrorEvent subjectErrorEvent = state.getMessageFactory().createSubjectErrorEvent(subject, error);
    // The cast needs the factory to return an InternalSubjectErrorEvent; any other
    // SubjectErrorEvent fails here with ClassCastException and nothing is sent.
    state.getInternalDataSource().sendSubscriptionErrorToPeer(peer, (InternalSubjectErrorEvent) subjectErrorEvent);
  }
}
