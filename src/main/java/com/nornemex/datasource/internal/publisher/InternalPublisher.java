package com.nornemex.datasource.internal.publisher;

import com.nornemex.datasource.Peer;
import com.nornemex.datasource.publisher.Publisher;

/**
 * A Publisher that PublisherManager polls with each request and discard. Returning true claims
 * the subject, and no later publisher sees it.
 */
interface InternalPublisher extends Publisher
{
    boolean onRequest(Peer peer, String subject);

    boolean onDiscard(Peer peer, String subject);
}
