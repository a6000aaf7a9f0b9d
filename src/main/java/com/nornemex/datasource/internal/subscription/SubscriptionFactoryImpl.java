/*
 * Builds both subscription kinds as inner classes bound to the shared DataSourceState. Each one is
 * registered with the SubscriptionManager before it is returned, and its unsubscribe goes back to
 * that same manager. The manager asks each subscription's match for an incoming subject and
 * delivers to its listener. An active subscription matches by string equality and a broadcast one
 * by its namespace. The subscription objects keep no record of being registered, so that record
 * lives only in the manager.
 */
package com.nornemex.datasource.internal.subscription;

import com.nornemex.datasource.internal.DataSourceState;
import com.nornemex.datasource.namespace.Namespace;
import com.nornemex.datasource.subscription.ActiveSubscription;
import com.nornemex.datasource.subscription.BroadcastSubscription;
import com.nornemex.datasource.subscription.SubscriptionListener;

import java.util.logging.Level;

/**
 * Hands each new subscription to the state's SubscriptionManager, so an active subscription
 * requests its subject at once. The manager is looked up at each call, because this factory is
 * created before it. Subscriptions are equal only to themselves, so two on one subject count twice.
 */
public class SubscriptionFactoryImpl implements InternalSubscriptionFactory {
    /**
     * Shared with the inner subscriptions, which reach the manager and the logger through it.
     */
    private final DataSourceState state;

    public SubscriptionFactoryImpl(DataSourceState state) {
        this.state = state;
    }

    @Override
    public ActiveSubscription createActiveSubscription(String subject, SubscriptionListener subscriptionListener) {
        // Registration comes between construction and return, so the caller never receives an
        // unregistered subscription.
        ActiveSubscriptionImpl subscription = new ActiveSubscriptionImpl(subject, subscriptionListener);
        state.getSubscriptionManager().addActiveSubscription(subscription);
        return subscription;
    }

    @Override
    public BroadcastSubscription createBroadcastSubscription(Namespace namespace, SubscriptionListener subscriptionListener) {
        BroadcastSubscriptionImpl subscription = new BroadcastSubscriptionImpl(namespace, subscriptionListener);
        state.getSubscriptionManager().addBroadcastSubscription(subscription);
        return subscription;
    }

    /**
     * Non-static so that each instance can reach the enclosing factory's state when unsubscribing.
     */
    private class ActiveSubscriptionImpl implements InternalActiveSubscription {
        private final String subject;
        private final SubscriptionListener subscriptionListener;

        ActiveSubscriptionImpl(String subject, SubscriptionListener subscriptionListener) {
            this.subject = subject;
            this.subscriptionListener = subscriptionListener;
        }

        @Override
        public String getSubject() {
            return subject;
        }

        @Override
        public boolean match(String subject) {
            // Exact, case-sensitive comparison: /A matches /A but not /A/B. A null argument gives
            // false, while a null stored subject throws NullPointerException.
            return this.subject.equals(subject);
        }

        @Override
        public SubscriptionListener getSubscriptionListener() {
            return subscriptionListener;
        }

        /**
         * Discards the subject when this was its last active subscription.
         */
        @Override
        public void unsubscribe() {
            state.getSubscriptionManager().removeActiveSubscription(this);
        }

        @Override
        public String toString() {
            return "ActiveSubscription{" + subject + "}";
        }
    }

    private class BroadcastSubscriptionImpl implements InternalBroadcastSubscription {
        private final Namespace namespace;
        private final SubscriptionListener subscriptionListener;

        BroadcastSubscriptionImpl(Namespace namespace, SubscriptionListener subscriptionListener) {
            this.namespace = namespace;
            this.subscriptionListener = subscriptionListener;
        }

        /**
         * A namespace that throws counts as not matching.
         */
        @Override
        public boolean match(String subject) {
            // Only RuntimeException is caught, so an Error from the namespace still reaches the
            // caller. Every failing call logs a warning again.
            try {
                return namespace.match(subject);
            } catch (RuntimeException e) {
                state.getLogger().log(Level.WARNING, "Exception while matching namespace " + namespace, e);
                return false;
            }
        }

        @Override
        public SubscriptionListener getSubscriptionListener() {
            return subscriptionListener;
        }

        @Override
        public void unsubscribe() {
            state.getSubscriptionManager().removeBroadcastSubscription(this);
        }

        @Override
        public String toString() {
            // Uses the namespace's own toString, which also appears in the warning logged by
            // match.
            return "BroadcastSubscription{" + namespace + "}";
        }
    }
}
