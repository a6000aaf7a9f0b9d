/*
 * Declares the two ways to subscribe: to one exact subject, or to every subject a namespace
 * matches.
 */
package com.nornemex.datasource.internal.subscription;

import com.nornemex.datasource.namespace.Namespace;
import com.nornemex.datasource.subscription.ActiveSubscription;
import com.nornemex.datasource.subscription.BroadcastSubscription;
import com.nornemex.datasource.subscription.SubscriptionListener;

/**
 * Creates subscriptions that are registered with the SubscriptionManager as they are created.
 */
public interface InternalSubscriptionFactory {
    ActiveSubscription createActiveSubscription(String subject, SubscriptionListener subscriptionListener);

    /**
     * The namespace decides matching, so one broadcast subscription can receive updates for many
     * subjects.
     */
    BroadcastSubscription createBroadcastSubscription(Namespace namespace, SubscriptionListener subscriptionListener);
}
