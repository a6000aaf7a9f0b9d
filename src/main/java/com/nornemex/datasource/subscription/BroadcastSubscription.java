package com.nornemex.datasource.subscription;

/**
 * A Subscription to every incoming update whose subject matches a namespace. Nothing is
 * requested from the peers.
 */
public interface BroadcastSubscription extends Subscription {

}
