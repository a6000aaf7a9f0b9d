package com.nornemex.datasource.internal.channel;

import com.nornemex.datasource.Peer;
import com.nornemex.datasource.SubjectError;
import com.nornemex.datasource.channel.Channel;
import com.nornemex.datasource.channel.ChannelListener;
import com.nornemex.datasource.internal.DataSourceState;
import com.nornemex.datasource.internal.messaging.InternalMessageFactory;
import com.nornemex.datasource.messaging.record.GenericMessage;
import com.nornemex.datasource.messaging.record.RecordMessage;
import com.nornemex.datasource.namespace.Namespace;
import com.nornemex.datasource.publisher.DataProvider;
import com.nornemex.datasource.publisher.DiscardEvent;
import com.nornemex.datasource.publisher.Publisher;
import com.nornemex.datasource.publisher.RequestEvent;
import com.nornemex.datasource.subscription.BaseSubscriptionListener;
import com.nornemex.datasource.subscription.Subscription;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

/**
 * Opens, updates and closes Channels for a namespace and notifies a ChannelListener of these events
 */
public class ChannelProviderImpl extends BaseSubscriptionListener implements DataProvider {

  /**
   * Used by the ChannelProvider to uniquely distinguish Channels.
   */
  static class SubjectAndPeer {

    /**
     * A key is equal to another only for an equal subject and the same Peer instance. A null
     * subject or peer makes hashCode throw NullPointerException.
     */
    private final String subject;
    private final Peer peer;

    /**
     * @param requestEvent the request event corresponding to the channel
     */
    public SubjectAndPeer(RequestEvent requestEvent) {
      this.subject = requestEvent.getSubject();
      this.peer = requestEvent.getPeer();
    }

    /**
     * @param discardEvent the discard event corresponding to the channel
     */
    public SubjectAndPeer(DiscardEvent discardEvent) {
      this.subject = discardEvent.getSubject();
      this.peer = discardEvent.getPeer();
    }

    /**
     * @param subject     the subject of the channel
     * @param peer        the peer of the channel
     */
    public SubjectAndPeer(String subject, Peer peer) {
      this.subject = subject;
      this.peer = peer;
    }

    @Override
    public int hashCode() {
      // Equal keys share an equal subject and the identical Peer, so their sums always match.
      // Overflow simply wraps around.
      return subject.hashCode() + peer.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
      if (obj instanceof SubjectAndPeer) {
        SubjectAndPeer other = (SubjectAndPeer) obj;
        // Peers are compared by reference, so a lookup succeeds only when the event carries the
        // same Peer instance that opened the channel.
        return subject.equals(other.subject) && peer == other.peer;
      } else {
        return false;
      }
    }

    @Override
    public String toString() {
      return "SubjectAndPeer{" + "subject='" + subject + '\'' + ", peer=" + peer + '}';
    }
  }

  /**
   * A thread safe map used to store the subject, peer pairs for channels created by the provider
   */
  private final Map<SubjectAndPeer, Channel> channelMap = new ConcurrentHashMap<SubjectAndPeer, Channel>();

  /**
   * An instance of the listener to notify when events relating to Channels created by this ChannelProvider occur
   */
  private final ChannelListener channelListener;

  private final DataSourceState state;

  /**
   * The publisher to use to respond to requests from clients
   */
  private final Publisher publisher;

  /**
   * If set then use a GenericMessage otherwise use a RecordType1Message
   */
  private final boolean useGenericMessage;

  /**
   * Constructs a new ChannelProviderImpl that uses RecordType1Messages
   *
   * @param state    the current state of the DataSource
   * @param namespace the namespace to provide channels for
   * @param channelListener      the listener to notify when events occur on Channels created by
   *                             the new instance
   */
  public ChannelProviderImpl(DataSourceState state, Namespace namespace, ChannelListener channelListener) {
    this(state, namespace, channelListener, false);
  }

  /**
   * Constructs a new ChannelProviderImpl and sets up a broadcast subscription and compatibility publisher
   *
   * @param state              the current state of the DataSource
   * @param namespace          the namespace to provide channels for
   * @param channelListener    the listener to notify when events occur on Channels created by
   *                           the new instance
   * @param useGenericMessage  when true the channel provider will create and send GenericMessages
   */
  public ChannelProviderImpl(DataSourceState state, Namespace namespace, ChannelListener channelListener, boolean useGenericMessage) {
    // State, listener and flag are assigned before this is passed to the factories below.
    super(state.getLogger());
    this.state = state;
    this.channelListener = channelListener;
    this.useGenericMessage = useGenericMessage;
    // Create the subscription so that this channel provider can track channels opened, updated and closed
    state.getSubscriptionFactory().createBroadcastSubscription(namespace, this);
    // Create the publisher so that requests for channels can be created
    publisher = state.getPublisherFactory().createCompatibilityPublisher(namespace, this);
  }

  /**
   * Method to handle incoming messages from the client
   * <p>
   * Passes the message to the listener if a matching channel is open, otherwise logs a warning.
   *
   * @param subscription the subscription that received the update
   * @param peer a unique identifier of the peer that sent the update
   * @param recordMessage a message containing information about the receivied update
   */
  @Override
  public void recordUpdated(Subscription subscription, Peer peer, RecordMessage recordMessage) {
    // An update is matched on its own subject and the sending peer. If no channel is open for that
    // pair, the update is logged and dropped without reaching the listener.
    Channel channel = channelMap.get(new SubjectAndPeer(recordMessage.getSubject(), peer));
    if (channel == null) {
      String message = "Received a record update but could not find a matching channel for subject=<{0}>, peer=<{1}>: message=<{2}>";
      log(Level.WARNING, message, recordMessage.getSubject(), peer, recordMessage);
    } else {
      channelListener.onMessageReceived(channel, recordMessage);
    }
  }

  /**
   * @see com.nornemex.datasource.subscription.BaseSubscriptionListener#genericMessageUpdated(Subscription, Peer, GenericMessage)
   */
  @Override
  public void genericMessageUpdated(Subscription subscription, Peer peer, GenericMessage message) {
    log(Level.FINEST, "Generic message received");
    // GenericMessage is a RecordMessage, so generic updates go through the same channel lookup as
    // record updates.
    recordUpdated(subscription, peer, message);
  }

  /**
   * Handles a discard and closes the appropriate channel after notifying the given listener
   *
   * @see DataProvider#onDiscard(DiscardEvent)
   */
  @Override
  public void onDiscard(DiscardEvent discardEvent) {
    // The channel is removed before the listener runs, so it is closed even if onChannelClose
    // throws. A second discard for the same key only logs a warning.
    Channel channel = channelMap.remove(new SubjectAndPeer(discardEvent));
    if (channel == null) {
      String message = "Received a discard but could not find a matching channel for subject=<{0}>, peer=<{1}>";
      log(Level.WARNING, message, discardEvent.getSubject(), discardEvent.getPeer());
    } else {
      try {
        channelListener.onChannelClose(channel);
      } catch (RuntimeException e) {
        String message = "Caught exception from user code while calling ChannelListener.onChannelClose for subject=<";
        message = message + discardEvent.getSubject() + ">, peer=<" + discardEvent.getPeer() + ">";
        logger.log(Level.WARNING, message, e);
      }
    }
  }

  /**
   * Convenience method for internal use when logging is frequently required
   *
   * @param level the level of severity for the logged event
   * @param message the message to be logged
   * @param args the parameters to be inserted into the message before it is logged
   */
  private void log(Level level, String message, Object... args) {
    // The {0}-style placeholders in the message are filled from args in order.
    logger.log(level, message, args);
  }

  /**
   * Handles a request and creates an appropriate Channel object after notifying the given listener
   *
   * @see DataProvider#onRequest(RequestEvent)
   */
  @Override
  public void onRequest(RequestEvent requestEvent) {
    SubjectAndPeer mapKey = new SubjectAndPeer(requestEvent);
    String subject = requestEvent.getSubject();
    Peer peer = requestEvent.getPeer();
    InternalMessageFactory messageFactory = state.getMessageFactory();

    // if this is a request from an unseen peer, or for an unseen channel then open the channel
    if (!channelMap.containsKey(mapKey)) {
      Channel channel = new ChannelImpl(state, subject, peer);
      channelMap.put(mapKey, channel);
      if (!openChannel(channel, requestEvent)) {
        channelMap.remove(mapKey);
        // The rejected channel gets no image, only a NotFound subject error through the publisher.
        publisher.publishSubjectErrorEvent(messageFactory.createSubjectErrorEvent(subject, SubjectError.NotFound));
        return;
      }
    }

    // Respond with an image
    RecordMessage message = useGenericMessage ? messageFactory.createGenericMessage(subject) : messageFactory.createRecordType1Message(subject);
    message.setImage(true);
    state.getInternalDataSource().sendMessageToPeer(peer, message);
  }

  /**
   *
   * @param channel  channel to open
   * @param requestEvent  request event which caused channel to open
   * @return true if channel open was successful
   */
  private boolean openChannel(Channel channel, RequestEvent requestEvent) {
    // Returns false both when the listener declines and when it throws a RuntimeException, so
    // either way the request ends in NotFound.
    try {
      return channelListener.onChannelOpen(channel);
    } catch (RuntimeException e) {
      String message = "Caught exception from user code while calling ChannelListener.onChannelOpen for subject=<";
      message = message + requestEvent.getSubject() + ">, peer=<" + requestEvent.getPeer() + ">";
      logger.log(Level.WARNING, message, e);
    }
    return false;
  }

}
