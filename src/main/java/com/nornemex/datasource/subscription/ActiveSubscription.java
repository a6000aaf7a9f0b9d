package com.nornemex.datasource.subscription;

/**
 * A Subscription to one subject, which is requested from the peers.
 */
public interface ActiveSubscription extends Subscription {

}
