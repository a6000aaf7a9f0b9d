package com.nornemex.datasource.internal.publisher;

import com.nornemex.datasource.Peer;
import com.nornemex.datasource.SubjectStatusEvent;
import com.nornemex.datasource.internal.InternalSubjectErrorEvent;
import com.nornemex.datasource.messaging.Message;

/**
 * Per-subject record of peers in two states. Pending peers have requested the subject and await an
 * initial message. Subscribed peers have received one. A peer moves from pending to subscribed
 * only through publishInitialMessage, or through an image passed to publishToSubscribedPeers.
 * Mapping messages and error events reach both groups, while status events and plain updates reach
 * subscribed peers only. Nothing here locks. PublisherBase calls every method while holding its
 * lock and checks hasPeer before addPeer, so a peer is never in both groups.
 */
public interface SubjectPeerSubscriptions
{
    /**
     * Subject being represented by this instance
     */
    String getSubject();

    /**
     * Add peer to the pendingPeers list.
     * Thread-safety must be managed by the caller - i.e. the caller must ensure that this method is run atomically
     * with any other derivative instance method.
     *
     * @param peer Peer who has requested that Subject.
     */
    void addPeer(Peer peer);

    /**
     * Remove peer from the pendingPeers/peers list.
     * Thread-safety must be managed by the caller - i.e. the caller must ensure that this method is run atomically
     * with any other derivative instance method.
     *
     * @param peer Peer who has not requested that Subject anymore.
     */
    void deletePeer(Peer peer);

    /**
     * Return true if we still have the peer in our pendingPeers or peers list.
     * Thread-safety must be managed by the caller - i.e. the caller must ensure that this method is run atomically
     * with any other derivative instance method.
     *
     * @param peer peer in question.
     * @return true if we still know about it.
     */
    boolean hasPeer(Peer peer);

    /**
     * @return true if we have empty pendingPeers and peers lists
     */
    boolean isEmpty();

    /**
     * Publish an update to the subscribed peers; an image is also sent to the pending peers as their
     * initial message.
     * Thread-safety must be managed by the caller - i.e. the caller must ensure that this method is run atomically
     * with any other derivative instance method.
     *
     * @param message to be published - either an update or an image
     */
    void publishToSubscribedPeers(Message message);

    /**
     * Publish an 'initial' update to the pending peers.
     * Peers in the {@code pendingPeers} list are sent the given message and moved to the
     * {@code peers} list.
     * Thread-safety must be managed by the caller - i.e. the caller must ensure that this method is run atomically
     * with any other derivative instance method.
     *
     * @param message to be published
     */
    void publishInitialMessage(Message message);

    /**
     * Publish a Message to the pending and subscribed peers.
     * Thread-safety must be managed by the caller - i.e. the caller must ensure that this method is run atomically
     * with any other derivative instance method.
     *
     * @param message Message to be published
     */
    void publishMappingMessage(Message message);

    /**
     * Publish a SubjectStatusEvent to the subscribed peers
     * Thread-safety must be managed by the caller - i.e. the caller must ensure that this method is run atomically
     * with any other derivative instance method.
     *
     * @param ev SubjectStatusEvent to be published
     */
    void publishStatusEvent(SubjectStatusEvent ev);

    /**
     * Publish an ErrorEvent to the subscribed and pending peers
     * Thread-safety must be managed by the caller - i.e. the caller must ensure that this method is run atomically
     * with any other derivative instance method.
     *
     * @param ev ErrorEvent to be published
     */
    void publishErrorEvent(InternalSubjectErrorEvent ev);
}
