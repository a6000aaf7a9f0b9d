package com.nornemex.datasource.internal.subscription;

/**
 * Holds the broadcast and active subscriptions and passes each incoming update, error and status
 * to those that match its subject. Adding the first active subscription on a subject requests it,
 * and removing the last one discards it.
 */
public interface SubscriptionManager extends InternalUpdateListener {
    void addBroadcastSubscription(InternalBroadcastSubscription subscription);

    boolean removeBroadcastSubscription(InternalBroadcastSubscription subscription);

    void addActiveSubscription(InternalActiveSubscription subscription);

    boolean removeActiveSubscription(InternalActiveSubscription subscription);
}
