/*
 * Tracks, for one subject, which peers have asked for it and routes each kind of outgoing message
 * to them. A peer starts in pendingPeers and moves to peers once it is sent an initial message or
 * an image. Ordinary updates and status events reach only peers, while mapping messages and errors
 * reach both lists. No method synchronizes, so callers must serialise all calls.
 */
package com.nornemex.datasource.internal.publisher;

import com.nornemex.datasource.Peer;
import com.nornemex.datasource.SubjectStatusEvent;
import com.nornemex.datasource.internal.DataSourceState;
import com.nornemex.datasource.internal.InternalDataSource;
import com.nornemex.datasource.internal.InternalSubjectErrorEvent;
import com.nornemex.datasource.internal.InternalSubjectStatusEvent;
import com.nornemex.datasource.messaging.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import static java.util.logging.Level.FINER;
import static java.util.logging.Level.INFO;

class SubjectPeerSubscriptionsImpl implements SubjectPeerSubscriptions
{
    private final String subject;

    /**
     * Peers that have received their first message and now get updates and status events.
     */
    private final List<Peer> peers = new ArrayList<>();
    /**
     * Peers that requested the subject and are still waiting for their first message.
     */
    private final List<Peer> pendingPeers = new ArrayList<>();

    private final InternalDataSource internalDataSource;
    private final Logger logger;

    public SubjectPeerSubscriptionsImpl(final DataSourceState state,
                                        final String subject)
    {
        internalDataSource = state.getInternalDataSource();
        logger = state.getLogger();
        this.subject = subject;
    }

    @Override
    public String getSubject()
    {
        return subject;
    }

    @Override
    public void addPeer(final Peer peer)
    {
        // No duplicate check is made; callers check hasPeer first, which keeps a peer in at most
        // one of the two lists.
        pendingPeers.add(peer);
    }

    @Override
    public void deletePeer(final Peer peer)
    {
        // The subscribed list is tried first, and the pending list is searched only if the peer
        // was not there.
        final boolean removed = peers.remove(peer);

        if (!removed)
        {
            pendingPeers.remove(peer);
        }
    }

    @Override
    public boolean hasPeer(Peer peer)
    {
        return peers.contains(peer) || pendingPeers.contains(peer);
    }

    @Override
    public boolean isEmpty()
    {
        return (peers.isEmpty() && pendingPeers.isEmpty());
    }

    @Override
    public void publishToSubscribedPeers(final Message message)
    {
        for (final Peer peer : peers)
        {
            logger.log(FINER, "Sending update to peer {0} [{1}]: {2}", new Object[]{peer.getName(), peer.getIndex(), message});
            internalDataSource.sendMessageToPeer(peer, message);
        }

        // Pending peers are served after the loop above, so peers moved over by this image do not
        // receive it twice.
        if (message.isImage())
        {
            publishInitialMessage(message);
        }
    }

    @Override
    public void publishInitialMessage(final Message message)
    {
        // Walks from the end so that removing index i does not shift entries not yet visited; an
        // empty list starts at i = -1 and does nothing. With pending [A, B], B is sent and moved
        // first, then A.
        for (int i = pendingPeers.size() - 1; i != -1; --i)
        {
            final Peer peer = pendingPeers.get(i);
            logger.log(INFO, "Sending inital message to peer {0} [{1}]: {2}", new Object[]{peer.getName(), peer.getIndex(), message});
            internalDataSource.sendMessageToPeer(peer, message);
            pendingPeers.remove(i);
            peers.add(peer);
        }
    }

    @Override
    public void publishMappingMessage(final Message message)
    {
        for (final Peer peer : pendingPeers)
        {
            internalDataSource.sendMessageToPeer(peer, message);
        }

        for (final Peer peer : peers)
        {
            internalDataSource.sendMessageToPeer(peer, message);
        }
    }

    @Override
    public void publishStatusEvent(final SubjectStatusEvent ev)
    {
        // Checked before any send, so a rejected event reaches no peer.
        if (!(ev instanceof InternalSubjectStatusEvent))
        {
            final String message = "Cannot send SubjectStatusEvent "
                                   + "that was not created by DataSource for Java. "
                                   + "Implementations of SubjectStatusEvent should "
                                   + "only be created by calling "
                                   + "MessageFactory.createSubjectStatusEvent()."
                                   + " Event: " + ev;

            logger.warning(message);
            throw new IllegalArgumentException(message);
        }
        final InternalSubjectStatusEvent internalEvent = (InternalSubjectStatusEvent) ev;

        for (final Peer peer : peers)
        {
            logger.log(FINER, "Sending status to peer {0} [{1}]: {2} {3} {4}",
                       new Object[]{peer.getName(), peer.getIndex(), ev.getSubject(), ev.getStatus(), ev.getMessage()});
            internalDataSource.sendStatusToPeer(peer, internalEvent);
        }
    }

    @Override
    public void publishErrorEvent(final InternalSubjectErrorEvent ev)
    {
        for (final Peer peer : peers)
        {
            sendSubscriptionErrorToPeer(ev, peer);
        }

        // Both lists keep their peers; PublisherBase drops the whole entry after calling this.
        for (final Peer peer : pendingPeers)
        {
            sendSubscriptionErrorToPeer(ev, peer);
        }
    }

    private void sendSubscriptionErrorToPeer(final InternalSubjectErrorEvent ev,
                                             final Peer peer)
    {
        logger.log(INFO, "Sending Subscription error to peer {0} [{1}]: For {2} type {3}",
                   new Object[]{peer.getName(), peer.getIndex(), ev.getSubject(), ev.getError()});
        internalDataSource.sendSubscriptionErrorToPeer(peer, ev);
    }
}
