package com.nornemex.datasource.internal.subscription;

import com.nornemex.datasource.subscription.ActiveSubscription;

/**
 * A subscription to one subject, which is requested from the peers.
 */
public interface InternalActiveSubscription extends InternalSubscription, ActiveSubscription {
    String getSubject();
}
