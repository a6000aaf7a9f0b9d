/*
 * Extends Publisher with per-peer variants, so a message, a subject error event or a subject
 * status event can be sent to one given peer.
 */
package com.nornemex.datasource.publisher;

import com.nornemex.datasource.Peer;
import com.nornemex.datasource.SubjectErrorEvent;
import com.nornemex.datasource.SubjectStatusEvent;
import com.nornemex.datasource.messaging.Message;

public interface BroadcastPublisher extends Publisher {
    void publishToPeer(final Peer peer, final Message message);

    void publishSubjectErrorEvent(final Peer peer, final SubjectErrorEvent subjectErrorEvent);

    void publishSubjectStatusEvent(final Peer peer, final SubjectStatusEvent subjectStatusEvent);
}
