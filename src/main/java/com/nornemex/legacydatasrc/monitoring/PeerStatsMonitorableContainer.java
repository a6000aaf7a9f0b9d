package com.nornemex.legacydatasrc.monitoring;

import com.nornemex.legacydatasrc.TimerEnumerator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.management.MBeanOperationInfo;

/**
 * A Holder class for all Monitorables for a single peer.
 */
@Deprecated
public class PeerStatsMonitorableContainer implements TimerEnumerator {
  /**
   * The operations list for a single peer, only contains "reset-counters" operation.
   */
  private Map<String, InvokableOperation> operations = new HashMap<>();

  /**
   * The map of monitorable attributes for a single peer.
   */
  private Map<String, MonitorableAttribute> monitorableAttributesByName = new HashMap<>();

  /**
   * Attribute for total bytes read in.
   */
  private LongMonitorableAttribute bytesReadCountMonitorAttribute;

  /**
   * Attribute for total bytes written out.
   */
  private LongMonitorableAttribute bytesWrittenCountMonitorAttribute;

  /**
   * The timer that used for the rate calculations constructed in
   * {@link #PeerStatsMonitorableContainer(java.util.Timer)}.
   */
  private final java.util.Timer timer;

  /**
   * The name for the resetCounters Operation.
   */
  private static final String RESET_COUNTERS = "reset-counters";

  // read
  /**
   * The suffix for read count name.
   */
  private static final String READ_COUNT = "-read-count";

  /**
   * The suffix for read rate name.
   */
  private static final String READ_RATE = "-read-rate";

  /**
   * The suffix for read count since reset name.
   */
  private static final String READ_COUNT_SINCE_RESET = "-read-count-since-reset";

  // written
  /**
   * The suffix for write count name.
   */
  private static final String WRITTEN_COUNT = "-written-count";
  /**
   * The suffix for write rate name.
   */
  private static final String WRITTEN_RATE = "-written-rate";

  /**
   * The suffix for write count since reset name.
   */
  private static final String WRITTEN_COUNT_SINCE_RESET = "-written-count-since-reset";

  /**
   * The list of attributes in the container to be reset when "reset-counters" is invoked. 
   */
  private final Set<ResettableMonitorableAttributeWrapper> attributesToReset = new HashSet<>();

  /**
   * Message type specific read count attributes.
   */
  private Map<String, LongMonitorableAttribute> readCountMonitorAttributes = new HashMap<>();

  /**
   * Message type specific write count attributes.
   */
  private Map<String, LongMonitorableAttribute> writtenCountMonitorAttributes = new HashMap<>();

  /**
   * The suffix for the attribute description for the attribute suffixed with "-read-count-since-reset".
   */
  private static final String MESSAGES_IN_SINCE_RESET = " messages in since reset";

  /**
   * The suffix for the attribute description for the attribute suffixed with "-read-rate".
   */
  private static final String MESSAGES_IN_RATE = " messages in rate";

  /**
   * The suffix for the attribute description for the attribute suffixed with "-written-count-since-reset".
   */
  private static final String MESSAGES_OUT_SINCE_RESET = " messages out since reset";

  /**
   * The suffix for the attribute description for the attribute suffixed with "-written-rate".
   */
  private static final String MESSAGES_OUT_RATE = " messages out rate";

  /**
   * The suffix for the attribute description for the attribute suffixed with "-read-count".
   */
  private static final String MESSAGES_IN = " messages in";

  /**
   * The suffix for the attribute description for the attribute suffixed with "-written-count".
   */
  private static final String MESSAGES_OUT = " messages out";

  // Message type prefixes:
  /**
   * The prefix for the delete object message attributes.
   */
  public static final String MONITORABLE_PREFIX_DELETEOBJECT = "deleteobject";
  /**
   * The prefix for the discards message attributes.
   */
  public static final String MONITORABLE_PREFIX_DISCARDS = "discards";
  /**
   * The prefix for the heartbeats message attributes.
   */
  public static final String MONITORABLE_PREFIX_HEARTBEATS = "heartbeats";
  /**
   * The prefix for the info message attributes.
   */
  public static final String MONITORABLE_PREFIX_INFO = "info";
  /**
   * The prefix for the not found message attributes.
   */
  public static final String MONITORABLE_PREFIX_NOTFOUND = "notfound";
  /**
   * The prefix for the read deny message attributes.
   */
  public static final String MONITORABLE_PREFIX_READDENY = "readdeny";
  /**
   * The prefix for the request message attributes.
   */
  public static final String MONITORABLE_PREFIX_REQUESTS = "requests";
  /**
   * The prefix for the status message attributes.
   */
  public static final String MONITORABLE_PREFIX_STATUS = "status";
  /**
   * The prefix for the unavailable message attributes.
   */
  public static final String MONITORABLE_PREFIX_UNAVAILABLE = "unavailable";
  /**
   * The prefix for the update message attributes.
   */
  public static final String MONITORABLE_PREFIX_UPDATES = "updates";
  /**
   * The prefix for the write deny message attributes.
   */
  public static final String MONITORABLE_PREFIX_WRITEDENY = "writedeny";

  /**
   * The prefix for mapping-request message attributes.
   */
  public static final String MONITORABLE_PREFIX_MAPPING = "mapping";

  /**
   * A new PeerStatsMonitorableContainer constructor.
   * 
   * @param timer the timer to use for the rate calculations
   */
  // CHECKSTYLE:OFF
  @Deprecated
  public PeerStatsMonitorableContainer(java.util.Timer timer) {
    // This must be assigned first, because createResetAndRateMonitorables reads the field when it
    // builds rate wrappers.
    this.timer = timer;

    // Each bytes counter registers three attributes: the count, a since-reset wrapper and a rate
    // wrapper. For example: "bytes-read-count", "bytes-read-count-since-reset" and
    // "bytes-read-rate".
    bytesReadCountMonitorAttribute = createLongMonitorableAttribute("bytes" + READ_COUNT, "Bytes in", true, false);
    createResettableWrapperForAttribute(bytesReadCountMonitorAttribute, "bytes" + READ_COUNT_SINCE_RESET, "Bytes in since reset");
    createRateMonitorableAttribute(bytesReadCountMonitorAttribute, "bytes" + READ_RATE, "Bytes in rate", timer);

    bytesWrittenCountMonitorAttribute = createLongMonitorableAttribute("bytes" + WRITTEN_COUNT, "Bytes out", true, false);
    createResettableWrapperForAttribute(bytesWrittenCountMonitorAttribute, "bytes" + WRITTEN_COUNT_SINCE_RESET, "Bytes out since reset");
    createRateMonitorableAttribute(bytesWrittenCountMonitorAttribute, "bytes" + WRITTEN_RATE, "Bytes out rate", timer);

    // Every attribute shares monitorableAttributesByName, which is keyed by name. Names must
    // therefore be unique across the bytes, per-type and aggregate attributes, or a later one
    // replaces an earlier one.
    createMessageTypeMonitorAttributes();
    createOperations();
  }
  // CHECKSTYLE:ON



  /**
   * Create the Monitor attributes for each of the message types. Also create aggregate rows for {@link MessageTypeDetails#isNoDataSubType} and all messages.
   */
  // CHECKSTYLE:OFF
  @Deprecated
  private void createMessageTypeMonitorAttributes() {
    // These name prefixes must equal the MONITORABLE_PREFIX constants, because
    // getReadMonitorableAttribute and getWrittenMonitorableAttribute look counters up by those
    // constants.
    List<MessageTypeDetails> MESSAGE_TYPE_DETAILS = new ArrayList<>();
    // Message types:
    MESSAGE_TYPE_DETAILS.add(new MessageTypeDetails("deleteobject", "DeleteObject", true));
    MESSAGE_TYPE_DETAILS.add(new MessageTypeDetails("discards", "Discard"));
    MESSAGE_TYPE_DETAILS.add(new MessageTypeDetails("heartbeats", "Heartbeat"));
    MESSAGE_TYPE_DETAILS.add(new MessageTypeDetails("info", "Info"));
    MESSAGE_TYPE_DETAILS.add(new MessageTypeDetails("notfound", "NotFound", true));
    MESSAGE_TYPE_DETAILS.add(new MessageTypeDetails("readdeny", "ReadDeny", true));
    MESSAGE_TYPE_DETAILS.add(new MessageTypeDetails("requests", "Request"));
    MESSAGE_TYPE_DETAILS.add(new MessageTypeDetails("status", "Status"));
    MESSAGE_TYPE_DETAILS.add(new MessageTypeDetails("unavailable", "Unavailable", true));
    MESSAGE_TYPE_DETAILS.add(new MessageTypeDetails("updates", "Update"));
    MESSAGE_TYPE_DETAILS.add(new MessageTypeDetails("writedeny", "WriteDeny", true));
    MESSAGE_TYPE_DETAILS.add(new MessageTypeDetails("mapping", "Mapping"));

    // Aggregators:
    MessageTypeDetails noDataMessageTypeDetails = new MessageTypeDetails("nodatas", "NoData");
    // The aggregate prefixes "nodatas" and "messages" must not clash with any message-type prefix.
    // They are never put in the per-type maps, so the per-type getters return null for them.
    MessageTypeDetails allMessageMessageTypeDetails = new MessageTypeDetails("messages", "All");

    Iterator<MessageTypeDetails> messageTypeDetailsIterator = MESSAGE_TYPE_DETAILS.iterator();

    // Aggregates for no-data messages
    Set<LongMonitorableAttribute> noDataSubTypesReadCounters = new HashSet<>();
    Set<LongMonitorableAttribute> noDataSubTypesWriteCounters = new HashSet<>();

    // Aggregates for all messages:
    Set<LongMonitorableAttribute> allReadCounters = new HashSet<>();
    Set<LongMonitorableAttribute> allWriteCounters = new HashSet<>();

    // Each type creates six attributes: count, since-reset and rate, for both read and written.
    // That gives 12 × 6 = 72 here; with 6 for bytes and 6 per aggregate, the total is 90.
    while (messageTypeDetailsIterator.hasNext()) {
      MessageTypeDetails nextMessageTypeDetails = messageTypeDetailsIterator.next();

      LongMonitorableAttribute nextReadCountMonitorAttribute = createLongMonitorableAttribute(nextMessageTypeDetails.namePrefix + READ_COUNT,
                                                                                              nextMessageTypeDetails.descriptionPrefix + MESSAGES_IN, true, false);
      readCountMonitorAttributes.put(nextMessageTypeDetails.namePrefix, nextReadCountMonitorAttribute);
      createResetAndRateMonitorables(nextReadCountMonitorAttribute, nextMessageTypeDetails, READ_RATE, READ_COUNT_SINCE_RESET, MESSAGES_IN_SINCE_RESET, MESSAGES_IN_RATE);

      LongMonitorableAttribute nextWrittenCountMonitorAttribute = createLongMonitorableAttribute(nextMessageTypeDetails.namePrefix + WRITTEN_COUNT,
                                                                                                 nextMessageTypeDetails.descriptionPrefix + MESSAGES_OUT, true, false);
      writtenCountMonitorAttributes.put(nextMessageTypeDetails.namePrefix, nextWrittenCountMonitorAttribute);
      createResetAndRateMonitorables(nextWrittenCountMonitorAttribute, nextMessageTypeDetails, WRITTEN_RATE, WRITTEN_COUNT_SINCE_RESET,
                                    MESSAGES_OUT_SINCE_RESET, MESSAGES_OUT_RATE);

      // Add to aggregates:
      if (nextMessageTypeDetails.isNoDataSubType) {
        noDataSubTypesReadCounters.add(nextReadCountMonitorAttribute);
        noDataSubTypesWriteCounters.add(nextWrittenCountMonitorAttribute);
      }

      allReadCounters.add(nextReadCountMonitorAttribute);
      allWriteCounters.add(nextWrittenCountMonitorAttribute);
    }


    // The aggregates are built only after the loop, so each set already holds every counter it
    // should sum.
    createAggregator(noDataMessageTypeDetails, noDataSubTypesReadCounters, noDataSubTypesWriteCounters);
    createAggregator(allMessageMessageTypeDetails, allReadCounters, allWriteCounters);
  }
  // CHECKSTYLE:OFF

  /**
   * Creates the appropriate aggregating {@link LongMonitorableAttribute} instances and corresponding
   * {@link LongMonitorableAttribute} reset instances and rate instances for them.
   */
  @Deprecated
  private void createAggregator(MessageTypeDetails messageTypeDetails, Set<LongMonitorableAttribute> readCounters, Set<LongMonitorableAttribute> writeCounters) {
    // This serves whichever aggregate is passed in, the messages one as well as nodatas. For
    // example, it produces "messages-read-count".
    AggregatingLongMonitorableAttribute readCountAggregator = createAggregatingLongMonitorableAttribute(messageTypeDetails.namePrefix + READ_COUNT,
                                                                                                                                      messageTypeDetails.descriptionPrefix + MESSAGES_IN, readCounters);
    createResetAndRateMonitorables(readCountAggregator, messageTypeDetails, READ_RATE, READ_COUNT_SINCE_RESET, MESSAGES_IN_SINCE_RESET, MESSAGES_IN_RATE);

    AggregatingLongMonitorableAttribute writtenCountAggregator = createAggregatingLongMonitorableAttribute(messageTypeDetails.namePrefix + WRITTEN_COUNT,
                                                                                                                                         messageTypeDetails.descriptionPrefix + MESSAGES_OUT, writeCounters);
    createResetAndRateMonitorables(writtenCountAggregator, messageTypeDetails, WRITTEN_RATE, WRITTEN_COUNT_SINCE_RESET, MESSAGES_OUT_SINCE_RESET, MESSAGES_OUT_RATE);
  }
  // CHECKSTYLE:ON

  /**
   * Creates the appropriate reset and rate monitorable instances for a {@link MonitorableAttribute}.
   * @param countMonitorAttributeToWrap the monitorable to wrap for the resettable & rate instances
   * @param nextMessageTypeDetails the details of the attribute
   * @param rateNameSuffix the suffix to add to the end of the attribute name for the rate attribute
   * @param countNameSuffix the suffix to add to the end of the attribute name for the reseting attribute
   * @param countDescriptionSuffix the suffix to add to the end of the attribute description for the reseting attribute
   * @param rateDescriptionSuffix the suffix to add to the end of the attribute description for the rate attribute
   */
  @Deprecated
  // CHECKSTYLE:OFF
  private void createResetAndRateMonitorables(MonitorableAttribute countMonitorAttributeToWrap, MessageTypeDetails nextMessageTypeDetails, String rateNameSuffix, String countNameSuffix,
                                              String countDescriptionSuffix, String rateDescriptionSuffix) {
    // CHECKSTYLE:ON
    createResettableWrapperForAttribute(countMonitorAttributeToWrap, nextMessageTypeDetails.namePrefix + countNameSuffix, nextMessageTypeDetails.descriptionPrefix + countDescriptionSuffix);
    // Every rate wrapper is handed the single timer from the constructor, which is the only timer
    // getAllTimers reports.
    createRateMonitorableAttribute(countMonitorAttributeToWrap, nextMessageTypeDetails.namePrefix + rateNameSuffix, nextMessageTypeDetails.descriptionPrefix + rateDescriptionSuffix, timer);
  }

  /**
   * Creates an {@link AggregatingLongMonitorableAttribute} monitorable from a set of {@link LongMonitorableAttribute} instances.
   */
  @Deprecated
  private AggregatingLongMonitorableAttribute createAggregatingLongMonitorableAttribute(String name, String description, Set<LongMonitorableAttribute> countersToAggregate) {
    AggregatingLongMonitorableAttribute result = new AggregatingLongMonitorableAttribute(name, description, countersToAggregate);
    // Registering under an existing name would replace that entry in the map.
    monitorableAttributesByName.put(result.getName(), result);
    return result;
  }

  /**
   * Creates a {@link LongMonitorableAttribute} monitorable for the supplied values. NB it is up to the caller to update its value.
   */
  @Deprecated
  private LongMonitorableAttribute createLongMonitorableAttribute(String name, String description, boolean read, boolean write) {
    LongMonitorableAttribute result = new LongMonitorableAttribute(name, description, read, write);
    monitorableAttributesByName.put(result.getName(), result);
    return result;
  }

  /**
   * Wraps the supplied {@link MonitorableAttribute} toWrap in a {@link ResettableMonitorableAttributeWrapper} and
   * registers the wrapper as the resettable version of the toWrap {@link MonitorableAttribute}.
   * @param toWrap the {@link MonitorableAttribute} to wrap
   */
  @Deprecated
  private ResettableMonitorableAttributeWrapper createResettableWrapperForAttribute(MonitorableAttribute toWrap, String name, String description) {
    ResettableMonitorableAttributeWrapper result = new ResettableMonitorableAttributeWrapper(toWrap, name, description);
    monitorableAttributesByName.put(result.getName(), result);
    // Only since-reset wrappers are added here, so reset-counters never resets the underlying
    // count attributes or the rate wrappers. A wrapper stays in this set even if another attribute
    // later takes its name in the map.
    attributesToReset.add(result);
    return result;
  }


  /**
   * Creates a {@link RatingMonitorableAttributeWrapper} instance to wrap the {@code toRate} {@link MonitorableAttribute} instance
   *
   */
  @Deprecated
  private MonitorableAttribute createRateMonitorableAttribute(MonitorableAttribute toRate, String name, String description, java.util.Timer sharedTimer) {
    MonitorableAttribute result = new RatingMonitorableAttributeWrapper(toRate, name, description, sharedTimer);
    monitorableAttributesByName.put(result.getName(), result);
    return result;
  }

  /**
   * @return the list of all monitorable attributes
   */
  @Deprecated
  public Collection<MonitorableAttribute> getMonitorableAttributes() {
    // This is a live view of the map values, not a copy, and its iteration order is unspecified.
    return monitorableAttributesByName.values();
  }

  /**
   * @param name the name of the attribute
   * @return the monitorable attribute requested, null if none
   */
  @Deprecated
  public MonitorableAttribute getMonitorableAttribute(String name) {
    return monitorableAttributesByName.get(name);
  }

  /**
   * @return An Invokable which exposes a <em>reset-counters</em> operation to reset all of the reset-able counters for this peer.
   */
  @Deprecated
  public Invokable getInvokable() {
    // A new invoker is made on each call, but every invoker resets the same attributesToReset of
    // this container.
    return new PeerStatsMonitorableInvoker();
  }

  /**
   * An {@link Invokable} that allows invocation of the "reset-counters" function on this peer.
   *
   */
  @Deprecated
  class PeerStatsMonitorableInvoker implements Invokable {

    /**
     * @see com.nornemex.legacydatasrc.monitoring.Invokable#invoke(java.lang.String, java.lang.Object[], java.lang.String[])
     */
    @Override
    @Deprecated
    public Object invoke(String actionName, Object[] params, String[] signature) throws NoSuchMethodException {
      // The constant is the receiver of equals, so a null actionName throws NoSuchMethodException
      // rather than NullPointerException. The params and signature arguments are ignored.
      if (RESET_COUNTERS.equals(actionName)) {
        return resetCounters();
      } else {
        throw new NoSuchMethodException(actionName);
      }
    }
  }



  /**
   * Create the operations.
   */
  @Deprecated
  private void createOperations() {
    // The name must equal RESET_COUNTERS, because the invoker accepts only that action.
    operations.put(RESET_COUNTERS, new InvokableOperation(RESET_COUNTERS, "Reset Counters", null, String.class.getName(), MBeanOperationInfo.ACTION));
  }

  /**
   * @return the operations
   */
  @Deprecated
  public Collection<InvokableOperation> getOperations() {
    return operations.values();
  }

  /**
   * Calls {@link ResettableMonitorableAttributeWrapper#reset()} on all the attributes registered as {@link #attributesToReset}.
   *
   * @return always {@code "0"}
   */
  @Deprecated
  private String resetCounters() {
    // HashSet gives no fixed order, so the wrappers are reset in an unspecified order.
    Iterator<ResettableMonitorableAttributeWrapper> attributesToResetIterator = attributesToReset.iterator();
    while (attributesToResetIterator.hasNext()) {
      ResettableMonitorableAttributeWrapper nextToReset = attributesToResetIterator.next();
      nextToReset.reset();
    }
    // "0" is returned whatever was reset, including when the set is empty.
    return "0";
  }


  /**
   * @return an attribute that holds the total bytes written
   */
  @Deprecated
  public LongMonitorableAttribute getBytesWrittenCount() {
    return bytesWrittenCountMonitorAttribute;
  }

  /**
   * @return an attribute that holds the total bytes read
   */
  @Deprecated
  public LongMonitorableAttribute getBytesReadCount() {
    return bytesReadCountMonitorAttribute;
  }

  /**
   * @param monitorableAttributePrefix the type of message to check for (see the MONITORABLE_PREFIX constants) (e.g. {@link #MONITORABLE_PREFIX_UPDATES})
   * @return the attribute counting messages written of the message type, null if none
   */
  @Deprecated
  public LongMonitorableAttribute getWrittenMonitorableAttribute(String monitorableAttributePrefix) {
    // Keys are the message-type prefixes, not attribute names. The bytes counters and aggregates
    // are not in this map, so asking for them returns null.
    return writtenCountMonitorAttributes.get(monitorableAttributePrefix);
  }

  /**
   * @param monitorableAttributePrefix the type of message to check for (see the MONITORABLE_PREFIX constants) (e.g. {@link #MONITORABLE_PREFIX_UPDATES})
   * @return the attribute counting messages read of the message type, null if none
   */
  @Deprecated
  public LongMonitorableAttribute getReadMonitorableAttribute(String monitorableAttributePrefix) {
    // This follows the same key rules as the written map, so "nodatas" and "messages" return null.
    return readCountMonitorAttributes.get(monitorableAttributePrefix);
  }

  /**
   * Utility class to hold the details for a message type.
   *
   */
  @Deprecated
  private static class MessageTypeDetails {
    private final String namePrefix;
    private final String descriptionPrefix;
    private final boolean isNoDataSubType;

    /**
     * Constructs a {@link MessageTypeDetails} instance.
     * @param namePrefix the prefix for the attribute
     * @param descriptionPrefix the prefix for the attribute description
     * @param isNoDataSubType whether the message type counts towards the no-data aggregate
     */
    @Deprecated
    public MessageTypeDetails(String namePrefix, String descriptionPrefix, boolean isNoDataSubType) {
      this.namePrefix = namePrefix;
      this.descriptionPrefix = descriptionPrefix;
      this.isNoDataSubType = isNoDataSubType;
    }

    /**
     * Constructs a {@link MessageTypeDetails} instance.
     * @param namePrefix the prefix for the attribute
     * @param descriptionPrefix the prefix for the attribute description
     */
    @Deprecated
    public MessageTypeDetails(String namePrefix, String descriptionPrefix) {
      // Types built with this constructor are never counted in the nodatas aggregate.
      this(namePrefix, descriptionPrefix, false);
    }
  }
  
  @Override
  @Deprecated
  public List<java.util.Timer> getAllTimers() {
    // An anonymous ArrayList subclass builds a fresh list on each call. Changing the returned list
    // does not affect this container.
    return new ArrayList<java.util.Timer>() {
      {
        add(timer);
      }
    };
  }
}
