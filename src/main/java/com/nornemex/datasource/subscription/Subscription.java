package com.nornemex.datasource.subscription;

/**
 * A registered interest in subjects, whose updates and events reach a SubscriptionListener.
 */
public interface Subscription {
    /**
     * Ends this subscription: its listener receives nothing more, and a subject no longer
     * subscribed to is discarded from the peers.
     */
    void unsubscribe();
}
