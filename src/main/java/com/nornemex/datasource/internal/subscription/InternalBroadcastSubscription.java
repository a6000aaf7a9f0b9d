package com.nornemex.datasource.internal.subscription;

import com.nornemex.datasource.subscription.BroadcastSubscription;

/**
 * A subscription to every subject of a namespace. Nothing is requested for it.
 */
public interface InternalBroadcastSubscription extends InternalSubscription, BroadcastSubscription {
}
