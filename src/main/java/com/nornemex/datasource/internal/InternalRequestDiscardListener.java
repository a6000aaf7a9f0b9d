package com.nornemex.datasource.internal;

import com.nornemex.datasource.Peer;

/**
 * Receives the subjects a peer requests or discards.
 */
public interface InternalRequestDiscardListener
{
    void onRequest( Peer peer, String... subjects );

    void onDiscard( Peer peer, String... subjects );
}
