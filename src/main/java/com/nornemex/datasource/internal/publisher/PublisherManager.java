/*
 * Dispatches peer requests and discards from the data source to the registered publishers, asking
 * them one at a time in registration order until one accepts. A request that no publisher accepts
 * is answered with a NotFound subject error, while an unhandled discard is only logged. The
 * publishers list is guarded by its own monitor, and each dispatch works on a snapshot taken under
 * it. Publishers are therefore called without that monitor held, and adds or removes during a
 * dispatch take effect from the next call.
 */
package com.nornemex.datasource.internal.publisher;

import com.nornemex.datasource.Peer;
import com.nornemex.datasource.SubjectError;
import com.nornemex.datasource.SubjectErrorEvent;
import com.nornemex.datasource.internal.DataSourceState;
import com.nornemex.datasource.internal.InternalDataSource;
import com.nornemex.datasource.internal.InternalRequestDiscardListener;
import com.nornemex.datasource.internal.InternalSubjectErrorEvent;
import com.nornemex.datasource.messaging.MessageFactory;
import com.nornemex.datasource.publisher.Publisher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import static java.util.logging.Level.FINE;
import static java.util.logging.Level.FINER;
import static java.util.logging.Level.INFO;

public class PublisherManager implements InternalRequestDiscardListener
{
    private final InternalDataSource internalDataSource;
    private final MessageFactory messageFactory;
    private final Logger logger;
    /**
     * Insertion order decides precedence: publishers added earlier are asked first.
     */
    private final List<Publisher> publishers = new ArrayList<>();

    public PublisherManager(final DataSourceState state)
    {
        internalDataSource = state.getInternalDataSource();
        messageFactory = state.getMessageFactory();
        logger = state.getLogger();

        // Makes this instance the data source's receiver for request and discard notifications.
        state.getInternalDataSource().setRequestDiscardListener(this);
    }

    public boolean addPublisher(final Publisher publisher)
    {
        synchronized (publishers)
        {
            // Membership uses equals, so a second add of an equal publisher is refused and returns
            // false.
            if (publishers.contains(publisher))
            {
                log(INFO, "Ignoring addPublisher with {0} as publisher has already been added", publisher);
                return false;
            }
            else
            {
                publishers.add(publisher);
                log(INFO, "Added Publisher {0}", publisher);
                return true;
            }
        }
    }

    public boolean removePublisher(final Publisher publisher)
    {
        synchronized (publishers)
        {
            // Returns false and changes nothing when the publisher was never added.
            if (publishers.contains(publisher))
            {
                publishers.remove(publisher);
                log(INFO, "Removed Publisher {0}", publisher);
                return true;
            }
            else
            {
                log(INFO, "Ignoring removePublisher with {0} as publisher has not been added", publisher);
                return false;
            }
        }
    }

    @Override
    public void onRequest(final Peer peer, final String... subjects)
    {
        log(INFO, "Attempting to service request for subjects [{0}] from peer {1}", Arrays.toString(subjects), peer);

        // One snapshot serves every subject in this call.
        final InternalPublisher[] publishers = getPublishersCopy();

        for (final String subject : subjects)
        {
            // Each subject is routed on its own; for subjects X and Y where only X matches a
            // publisher, only Y gets a NotFound error.
            if (!receiveSubjectRequest(publishers, peer, subject))
            {
                log(INFO, "Request for {0} from peer {1} cannot be serviced by any publishers", subject, peer);
                final SubjectErrorEvent errorEvent =
                    messageFactory.createSubjectErrorEvent(subject, SubjectError.NotFound);

                // The cast requires the factory to produce an InternalSubjectErrorEvent.
                internalDataSource.sendSubscriptionErrorToPeer(peer, (InternalSubjectErrorEvent) errorEvent);
            }
        }
    }

    private boolean receiveSubjectRequest(InternalPublisher[] publishers, Peer peer, String subject)
    {
        log(FINE, "Polling {0} publishers to service request for {1} from peer {2}", publishers.length, subject, peer);

        for (final InternalPublisher publisher : publishers)
        {
            // The first true ends polling, so when two publishers both accept a subject, only the
            // one added earlier ever receives it.
            if (publisher.onRequest(peer, subject))
            {
                log(INFO, "Request for {0} from peer {1} serviced by publisher {2}", subject, peer, publisher);
                return true;
            }
        }

        return false;
    }

    @Override
    public void onDiscard(final Peer peer, final String... subjects)
    {
        log(FINER, "Attempting to service discard for subjects [{0}] from peer {1}", Arrays.toString(subjects), peer);
        final InternalPublisher[] publishers = getPublishersCopy();

        for (String subject : subjects)
        {
            receiveSubjectDiscard(publishers, peer, subject);
        }
    }

    private void receiveSubjectDiscard(InternalPublisher[] publishers, Peer peer, String subject)
    {
        log(FINE, "Polling {0} publishers to service discard for {1} from peer {2}", publishers.length, subject, peer);

        for (InternalPublisher publisher : publishers)
        {
            // Polling stops at the first publisher that held the peer for this subject.
            if (publisher.onDiscard(peer, subject))
            {
                log(FINER, "Discard for {0} from peer {1} serviced by publisher {2}", subject, peer, publisher);
                return;
            }
        }

        log(INFO, "Discard for {0} from peer {1} cannot be serviced by any publishers", subject, peer);
    }

    private void log(final Level level, final String message, Object... params)
    {
        logger.log(level, message, params);
    }

    /**
     * Copies under the list's monitor so callers can iterate without holding it.
     */
    private InternalPublisher[] getPublishersCopy()
    {
        final InternalPublisher[] publishers;

        synchronized (this.publishers)
        {
            publishers = this.publishers.toArray(new InternalPublisher[this.publishers.size()]);
        }

        return publishers;
    }
}
