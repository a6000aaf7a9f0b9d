package com.nornemex.datasource.internal.subscription;

import com.nornemex.datasource.subscription.Subscription;
import com.nornemex.datasource.subscription.SubscriptionListener;

/**
 * A subscription as the SubscriptionManager sees it.
 */
public interface InternalSubscription extends Subscription {
    /**
     * @return true if updates for the subject go to this subscription's listener.
     */
    boolean match(String subject);

    SubscriptionListener getSubscriptionListener();
}
