package com.nornemex.datasource.internal.subscription;

import com.nornemex.datasource.Peer;
import com.nornemex.datasource.SubjectErrorEvent;
import com.nornemex.datasource.SubjectStatus;
import com.nornemex.datasource.SubjectStatusEvent;
import com.nornemex.datasource.internal.DataSourceState;
import com.nornemex.datasource.internal.messaging.InternalMessageFactory;
import com.nornemex.datasource.messaging.container.ContainerMessage;
import com.nornemex.datasource.messaging.news.NewsMessage;
import com.nornemex.datasource.messaging.page.PageMessage;
import com.nornemex.datasource.messaging.permission.PermissionMessage;
import com.nornemex.datasource.messaging.record.GenericMessage;
import com.nornemex.datasource.messaging.record.RecordType1Message;
import com.nornemex.datasource.messaging.record.RecordType2Message;
import com.nornemex.datasource.messaging.record.RecordType3Message;
import com.nornemex.datasource.messaging.story.StoryMessage;
import com.nornemex.datasource.subscription.SubscriptionListener;
import com.nornemex.datasrc.interfaces.DSData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Class used to manage subscriptions - both broadcast and active. Updates are passed on to the listeners
 * of all subscriptions that match the update's subject.
 */
public class SubscriptionManagerImpl implements SubscriptionManager {
    /**
     * The list of all broadcast and active subscriptions.
     */
    private final List<InternalSubscription> subscriptions = new ArrayList<InternalSubscription>();
    
    /**
     * The list of all subjects and their associated count of active subscriptions. This is used to make sure
     * requestSubject is called only once for all subscriptions to the same subject and discard subject will only
     * be called if the last active subscription on a subject is removed. 
     */
    private final Map<String, Integer> subscriptionCounts = new HashMap<String, Integer>();

    /**
     * Prefix written before the subject or subscription in the FINEST log lines of receiveUpdate.
     */
    private static final String RECEIVE_UPDATE_MESSAGE = "SubscriptionManagerImpl.receiveUpdate";
    
    /**
     * The logger taken from the datasource state.
     */
    private final Logger logger;

    /**
     * The messageFactory taken from the datasource state.
     */
    private final InternalMessageFactory internalMessageFactory;
    
    /**
     * The state of the datasource.
     */
    private final DataSourceState state;

    /**
     * Constructor used to create a new instance of <code>SubscriptionManagerImpl</code> using the state parameter
     * to extract the required logger and messageFactory, this also sets this as the updateListener for the 
     * dataSource used in this State.
     * 
     * @param state the state from which logger and messageFactory can be extracted and used for this object.
     */    
    public SubscriptionManagerImpl(DataSourceState state) {
        this.logger = state.getLogger();
        this.internalMessageFactory = state.getMessageFactory();
        this.state = state;
        // From here on, updates, errors and statuses from the datasource are delivered to this
        // manager, so every field is set before.
        state.getInternalDataSource().setUpdateListener(this);
    }
    
    /* (non-Javadoc)
     * @see com.nornemex.datasource.internal.subscription.SubscriptionManager#addBroadcastSubscription(com.nornemex.datasource.internal.subscription.InternalBroadcastSubscription)
     */
    @Override
    public void addBroadcastSubscription(InternalBroadcastSubscription subscription) {
        synchronized(this.subscriptions) {
            // Adding is idempotent for the list: an equal subscription already present is not
            // added twice.
            if (!this.subscriptions.contains(subscription)) {
                this.subscriptions.add(subscription);
            }
        }
    }

    /* (non-Javadoc)
     * @see com.nornemex.datasource.internal.subscription.SubscriptionManager#removeBroadcastSubscription(com.nornemex.datasource.internal.subscription.InternalBroadcastSubscription)
     */
    @Override
    public boolean removeBroadcastSubscription(InternalBroadcastSubscription subscription) {
        // Returns false when the subscription was not present, and the list is left unchanged.
        synchronized(this.subscriptions) {
            return this.subscriptions.remove(subscription);
        }
    }
    
    /* (non-Javadoc)
     * @see com.nornemex.datasource.internal.subscription.SubscriptionManager#addActiveSubscription(com.nornemex.datasource.internal.subscription.InternalActiveSubscription)
     */
    @Override
    public void addActiveSubscription(InternalActiveSubscription subscription) {
        synchronized(this.subscriptions) {
            // A subscription already in the list is not counted again, as removing it decrements
            // once.
            if (this.subscriptions.contains(subscription)) {
                return;
            }
            this.subscriptions.add(subscription);
        }
        // Only the first active subscription on a subject requests it: the count goes from absent
        // to 1 and requestSubject is called. Later ones only raise the count, so two subscriptions
        // on one subject make one request and leave the count at 2.
        synchronized(this.subscriptionCounts) {
            if (this.subscriptionCounts.containsKey(subscription.getSubject())) {
                Integer count = this.subscriptionCounts.get(subscription.getSubject());
                count = Integer.valueOf(count.intValue()+1);
                this.subscriptionCounts.put(subscription.getSubject(), count);
            } else {    
                this.subscriptionCounts.put(subscription.getSubject(), Integer.valueOf(1));
                this.state.getInternalDataSource().requestSubject(subscription.getSubject());
            }
        }
    }

    /* (non-Javadoc)
     * @see com.nornemex.datasource.internal.subscription.SubscriptionManager#removeActiveSubscription(com.nornemex.datasource.internal.subscription.InternalActiveSubscription)
     */
    @Override
    public boolean removeActiveSubscription(InternalActiveSubscription subscription) {
        boolean ok = false;
        synchronized(this.subscriptions) {
            ok = subscriptions.remove(subscription);
        }
        // The count is touched only when the subscription was really in the list, so removing the
        // same subscription twice decrements only once.
        if (ok) { // need to decrement/discard subscription
            synchronized(this.subscriptionCounts) {
                // The count entry may already be gone, for example after receiveSubjectError
                // removed it. In that case nothing is decremented and discardSubject is not called
                // again.
                if (this.subscriptionCounts.containsKey(subscription.getSubject())) {
                    Integer count = this.subscriptionCounts.get(subscription.getSubject());
                    count = Integer.valueOf(count.intValue()-1);
                    // discardSubject is called only when the last counted active subscription
                    // goes. For example, a count of 2 drops to 1 and is stored again, while 1
                    // drops to 0 and the subject is discarded.
                    if (count.intValue() == 0) {
                        this.subscriptionCounts.remove(subscription.getSubject());
                        this.state.getInternalDataSource().discardSubject(subscription.getSubject());
                    } else {
                        this.subscriptionCounts.put(subscription.getSubject(), count);
                    }
                }
            }
        }
        return ok;
    }

    /* (non-Javadoc)
     * @see com.nornemex.datasource.internal.subscription.SubscriptionManager#receiveUpdate(com.nornemex.datasource.Peer, com.nornemex.datasrc.interfaces.DSData)
     */
    @Override
    public void receiveUpdate(Peer peer, DSData message) {
        String subject = message.getSubject();
        // A new cache is built for every update, so all matching subscriptions receive the same
        // message object for this update and no message is ever reused for a later update.
        CachedInternalMessageFactory cachedMessageFactory = new CachedInternalMessageFactory(this.internalMessageFactory);
        
        // The check avoids building the argument array when FINEST logging is off, since this runs
        // for every update and every subscription.
        if (logger.isLoggable(Level.FINEST)) {
            logger.log(Level.FINEST, "{0} {1}", 
                    new Object[]{RECEIVE_UPDATE_MESSAGE, subject});
        }
        
        // Listeners are called on a snapshot taken under the lock, with no lock held during the
        // callbacks, so a listener may add or remove subscriptions without changing the iteration
        // or blocking on the subscriptions lock.
        for (InternalSubscription subscription: getSubscriptionSnapshot()) {
            if (logger.isLoggable(Level.FINEST)) {
                logger.log(Level.FINEST, "{0} {1}", new Object[]{RECEIVE_UPDATE_MESSAGE, subscription});
            }
            
            if (!subscription.match(subject)) {
                continue;
            }
            SubscriptionListener subscriptionListener = subscription.getSubscriptionListener();
            try {
                switch (message.getType()) {
                  // Each type code is mapped to one listener method and its matching message type.
                  // A code missing from this switch falls to the default branch.
                  case 221:
                      subscriptionListener.pageUpdated(subscription, peer, cachedMessageFactory.createPageMessage(message));
                      break;
                  case 222:
                      subscriptionListener.recordUpdated(subscription, peer, cachedMessageFactory.createRecordType1Message(message));
                      break;
                  case 225:
                      subscriptionListener.recordType2Updated(subscription, peer, cachedMessageFactory.createRecordType2Message(message));
                      break;
                  case 226:
                      subscriptionListener.recordType3Updated(subscription, peer, cachedMessageFactory.createRecordType3Message(message));
                      break;
                  case 228:
                      subscriptionListener.containerUpdated(subscription, peer, cachedMessageFactory.createContainerMessage(message));
                      break;
                  case 223:
                      subscriptionListener.newsUpdated(subscription, peer, cachedMessageFactory.createNewsMessage(message));
                      break;
                  case 230:
                      subscriptionListener.permissionUpdated(subscription, peer, cachedMessageFactory.createPermissionMessage(message));
                      break;
                  case 224:
                      subscriptionListener.storyUpdated(subscription, peer, cachedMessageFactory.createStoryMessage(message));
                      break;
                  case 231:
                      subscriptionListener.genericMessageUpdated(subscription, peer, cachedMessageFactory.createGenericMessage(message));
                      break;
                  // An unknown type is logged once and ends delivery for the whole update, not
                  // just for this subscription. This point is reached only when at least one
                  // subscription matches, so with no match nothing is logged.
                  default:
                      logger.log(Level.SEVERE, "Received an update message with unknown type: <{0}>", message.getType());
                      return;
                }
            } catch (RuntimeException e) {
                logger.log(Level.SEVERE, "Recieved an update message that is invalid", e);
            }
        }
    }

    /**
     * Copies the list under its lock so callers can iterate without holding it.
     */
    private InternalSubscription[] getSubscriptionSnapshot() {
        synchronized (subscriptions) {
            // The array is sized while the lock is held, so it matches the list exactly.
            return subscriptions.toArray(new InternalSubscription[subscriptions.size()]);
        }
    }

    /* (non-Javadoc)
     * @see com.nornemex.datasource.internal.subscription.SubscriptionManager#receiveSubjectError(com.nornemex.datasource.Peer, com.nornemex.datasource.SubjectErrorEvent)
     */
    @Override
    public void receiveSubjectError(Peer peer, SubjectErrorEvent event) {
        // The snapshot is taken before the count is removed. Listeners then run outside both
        // locks, so they may add or remove subscriptions.
        InternalSubscription[] subscriptionSnapshot = getSubscriptionSnapshot();
        synchronized (subscriptionCounts) {
            // only the count is removed here; discardSubject is not called as it is in receiveSubjectStatus
            this.subscriptionCounts.remove(event.getSubject());
        }
        for (InternalSubscription subscription : subscriptionSnapshot) {
            if (subscription.match(event.getSubject())){
                subscription.getSubscriptionListener().subjectErrorReceived(subscription, peer, event);
            }
        }
    }

    /**
     * Called when a subject status message is received for a given peer.
     * A status of NotMapped is not passed on to the subscription listeners; the subject is discarded unless
     * there is still a subscription count for it or a subscription that matches it.
     * Any other status is passed on to the listeners of all matching subscriptions.
     * @param peer the peer the status was received from
     * @param event the subject status event
     */
    @Override
    public void receiveSubjectStatus(Peer peer, SubjectStatusEvent event) {
        String eventSubject = event.getSubject();
        // NotMapped is compared with equals, so a null status throws here before any listener is
        // called.
        if (event.getStatus().equals(SubjectStatus.NotMapped)) {
            // While any active subscription counts the subject, a NotMapped status leaves it
            // requested. Counts and subscriptions are read under their locks, as other threads
            // add and remove subscriptions.
            synchronized (subscriptionCounts) {
                if (subscriptionCounts.containsKey(eventSubject)) { // active subscriptions still exist on the subject
                    return;
                }
            }
            // Broadcast subscriptions have no count entry, so a matching subscription of any kind
            // also keeps the subject from being discarded.
            for (InternalSubscription subscription : getSubscriptionSnapshot()) {
                if (subscription.match(eventSubject)) { // another subscription still matches the subject
                    return;
                }
            }
            // The subject is discarded only when neither a count entry nor a matching subscription
            // remains. The NotMapped status itself is never passed to listeners.
            state.getInternalDataSource().discardSubject(eventSubject);
            return;
        } else {
            // Every status other than NotMapped goes to the listeners of all matching
            // subscriptions, and the counts are left unchanged.
            for (InternalSubscription subscription: getSubscriptionSnapshot()) {
                if (subscription.match(eventSubject)) {
                    subscription.getSubscriptionListener().subjectStatusReceived(subscription, peer, event);
                }
            }
        }
        
    }

    /**
     * Convenience class for caching internal messages.
     */
    private static class CachedInternalMessageFactory {
        
        /**
         * The wrapped message factory for which the internal messages will be cached.
         */
        private final InternalMessageFactory internalMessageFactory;

        /**
         * Each field stays null until its type is first requested. For one update only the field
         * matching the message type is ever filled, and the others stay null.
         */
        private RecordType1Message recordType1Message = null;
        private RecordType2Message recordType2Message = null;
        private RecordType3Message recordType3Message = null;
        private NewsMessage newsMessage = null;
        private ContainerMessage containerMessage = null;
        private StoryMessage storyMessage = null;
        private PageMessage pageMessage = null;
        private PermissionMessage permissionMessage = null;
        private GenericMessage genericMessage = null;

        /**
         * Constructor creates a new instance of CachedInternalMessageFactory.
         * 
         * @param internalMessageFactory the message factory wrapped by this <code>CachedInternalMessageFactory</code>.
         */
        public CachedInternalMessageFactory(InternalMessageFactory internalMessageFactory){
            this.internalMessageFactory = internalMessageFactory;
        }

        /**
         * Creates a new <code>RecordType1Message</code> from a provided DSData message. The first call to this method
         * will cause the message to be created and will return a cached version - rather than creating a new 
         * record on each call.
         *  
         * @param dsMessage the datasource message with which to instantiate the <code>RecordType1Message</code>
         * @return the <code>RecordType1Message</code>
         */
        public RecordType1Message createRecordType1Message(DSData dsMessage) {
            // The dsMessage argument is used only on the first call. This is sound because each
            // instance serves a single update, so every call passes the same message. If the
            // wrapped factory returns null, it is called again on the next request.
            if(recordType1Message == null){
                recordType1Message = this.internalMessageFactory.createRecordType1Message(dsMessage);
            }
            return recordType1Message;
        }

        /**
         * Creates a new <code>RecordType2Message</code> from a provided DSData message. The first call to this method
         * will cause the message to be created and will return a cached version - rather than creating a new 
         * record on each call.
         *  
         * @param dsMessage the datasource message with which to instantiate the <code>RecordType2Message</code>
         * @return the <code>RecordType2Message</code>
         */
        public RecordType2Message createRecordType2Message(DSData dsMessage) {
            if(recordType2Message == null){
                recordType2Message = this.internalMessageFactory.createRecordType2Message(dsMessage);
            }
            return recordType2Message;
        }

        /**
         * Creates a new <code>RecordType3Message</code> from a provided DSData message. The first call to this method
         * will cause the message to be created and will return a cached version - rather than creating a new 
         * record on each call.
         *  
         * @param dsMessage the datasource message with which to instantiate the <code>RecordType3Message</code>
         * @return the <code>RecordType3Message</code>
         */
        public RecordType3Message createRecordType3Message(DSData dsMessage) {
            if(recordType3Message == null){
                recordType3Message = this.internalMessageFactory.createRecordType3Message(dsMessage);
            }
            return recordType3Message;
        }

        /**
         * Creates a new <code>GenericMessage</code> from a provided DSData message. The first call to this method
         * will cause the message to be created and will return a cached version - rather than creating a new 
         * record on each call.
         *  
         * @param dsMessage the datasource message with which to instantiate the <code>GenericMessage</code>
         * @return the <code>GenericMessage</code>
         */
        public GenericMessage createGenericMessage(DSData dsMessage) throws NoSuchElementException {
            if(genericMessage == null){
                genericMessage = this.internalMessageFactory.createGenericMessage(dsMessage);
            }
            return genericMessage;
        }

        /**
         * Creates a new <code>PermissionMessage</code> from a provided DSData message. The first call to this method
         * will cause the message to be created and will return a cached version - rather than creating a new 
         * record on each call.
         *  
         * @param dsMessage the datasource message with which to instantiate the <code>PermissionMessage</code>
         * @return the <code>PermissionMessage</code>
         */
        public PermissionMessage createPermissionMessage(DSData dsMessage) {
            if(permissionMessage == null){
                permissionMessage = this.internalMessageFactory.createPermissionMessage(dsMessage);
            }
            return permissionMessage;
        }

        /**
         * Creates a new <code>PageMessage</code> from a provided DSData message. The first call to this method
         * will cause the message to be created and will return a cached version - rather than creating a new 
         * record on each call.
         *  
         * @param dsMessage the datasource message with which to instantiate the <code>PageMessage</code>
         * @return the <code>PageMessage</code>
         */
        public PageMessage createPageMessage(DSData dsMessage) {
            if(pageMessage == null){
                this.pageMessage = this.internalMessageFactory.createPageMessage(dsMessage);
            }
            return pageMessage;
        }

        /**
         * Creates a new <code>StoryMessage</code> from a provided DSData message. The first call to this method
         * will cause the message to be created and will return a cached version - rather than creating a new 
         * record on each call.
         *  
         * @param dsMessage the datasource message with which to instantiate the <code>StoryMessage</code>
         * @return the <code>StoryMessage</code>
         */
        public StoryMessage createStoryMessage(DSData dsMessage) {
            if(storyMessage == null){
                this.storyMessage = this.internalMessageFactory.createStoryMessage(dsMessage);
            }
            return storyMessage;
        }

        /**
         * Creates a new <code>ContainerMessage</code> from a provided DSData message. The first call to this method
         * will cause the message to be created and will return a cached version - rather than creating a new 
         * record on each call.
         *  
         * @param dsMessage the datasource message with which to instantiate the <code>ContainerMessage</code>
         * @return the <code>ContainerMessage</code>
         */
        public ContainerMessage createContainerMessage(DSData dsMessage) {
            if(containerMessage == null){
                this.containerMessage = this.internalMessageFactory.createContainerMessage(dsMessage);
            }
            return containerMessage;
        }

        /**
         * Creates a new <code>NewsMessage</code> from a provided DSData message. The first call to this method
         * will cause the message to be created and will return a cached version - rather than creating a new 
         * record on each call.
         *  
         * @param dsMessage the datasource message with which to instantiate the <code>NewsMessage</code>
         * @return the <code>NewsMessage</code>
         */
        public NewsMessage createNewsMessage(DSData dsMessage) {
            if(newsMessage == null){
                this.newsMessage = this.internalMessageFactory.createNewsMessage(dsMessage);
            }
            return newsMessage;
        }
    }
}
