package com.nornemex.datasource.internal.subscription;

import com.nornemex.datasource.Peer;
import com.nornemex.datasource.SubjectErrorEvent;
import com.nornemex.datasource.SubjectStatusEvent;
import com.nornemex.datasrc.interfaces.DSData;

/**
 * Receives the updates, subject errors and subject statuses that peers send to the data source.
 */
public interface InternalUpdateListener {
    void receiveUpdate(Peer peer, DSData message);

    void receiveSubjectError(Peer peer, SubjectErrorEvent event);

    void receiveSubjectStatus(Peer peer, SubjectStatusEvent event);
}
