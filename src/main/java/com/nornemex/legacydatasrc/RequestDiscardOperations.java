/*
 * Tracks, per subject, which peers are subscribed or being requested and which subjects map onto
 * which, and turns client request and discard calls into DSRequest and DSDiscard messages for
 * active peers. Events from peers (nodata, status, update, mapping, message) are checked against
 * this state to decide whether the client listener sees them. Passing events fan out under every
 * name in the subject's mapped subtree, and subjects no peer holds any more are pruned. A mapping
 * makes one subject's state a child of the state it maps to, and getSubjects walks that tree. The
 * request, discard and check entry points, and peerChangedState, are synchronized on this
 * instance.
 */
package com.nornemex.legacydatasrc;

import com.nornemex.datasource.internal.mapping.DSMappingListener;
import com.nornemex.datasrc.fields.FieldManager;
import com.nornemex.datasrc.interfaces.DSData;
import com.nornemex.datasrc.interfaces.DSStatus;
import com.nornemex.legacydatasrc.latencychain.DSLatency;
import com.nornemex.legacydatasrc.latencychain.LatencyChainManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/** Internal class for request, discard operations */
public class RequestDiscardOperations
{
    /**
     * Supplies the data source for outgoing messages, the logger and the status listener looked up
     * at discard time.
     */
    private final LegacyDataSource dataSource;
    /**
     * Positions in this list are the peer indices used by the per-peer maps and SubjectState
     * calls; the constructor keeps the caller's list reference rather than building its own.
     */
    private final List<Peer> peers;
    // The subject map is used for all subjects both that the client is interested in and that nornemex
    // is returning updates for.
    private final Map<String, SubjectState> subjectMap = new HashMap<String, SubjectState>();

    RequestDiscardOperations(LegacyDataSource dataSource, List<Peer> peers)
    {
        this.dataSource = dataSource;
        this.peers = peers;
    }

    /** Requests a single object */
    public synchronized void requestObject(String subject)
    {
        requestObjects(new String[] {subject});
    }

    /** Requests a single object; the peer index is ignored */
    public synchronized void requestObject(String subject, int peerIndex)
    {
        requestObjects(new String[] {subject}, peerIndex);
    }

    /* Convenience method implying that state requested is manually requested */
    private SubjectState getState(String subject)
    {
        return getState(subject, true);
    }

    /**
     * Creates state lazily, so any lookup through here leaves an entry behind; callers that must
     * not add entries use subjectMap.get directly.
     */
    private SubjectState getState(String subject, boolean isManuallyRequested)
    {
        SubjectState state = subjectMap.get(subject);
        if(state == null)
        {
            state = new SubjectState(subject);
            subjectMap.put(subject, state);
            // The flag applies only when the state is new, so an existing entry keeps whatever
            // flag it was created with.
            state.setManuallyRequested(isManuallyRequested);
        }
        return state;
    }

    /**
     * Subscribes to a number of subjects if they are not present in any of the peers
     * @param subjects The subject names to subscribe to.
     */
    public synchronized void requestObjects(String[] subjects)
    {
        // Subjects that are already subscribed become manually requested
        for(String subject : subjects)
        {
            // A state that exists but has no subscribed peer keeps its current flag here, since
            // getState below will not change it.
            SubjectState subjectState = subjectMap.get(subject);
            if(subjectState != null && !subjectState.noPeersAreSubscribed(peers))
            {
                subjectState.setManuallyRequested(true);
            }
        }

        // The per-peer lists are built in full before anything is sent, so each peer gets at most
        // one DSRequest.
        requestSubjects(getSubjectsToRequest(subjects));
    }

    private Map<Integer, List<String>> getSubjectsToRequest(String[] subjects)
    {
        // One empty list per index, so every get(peerIndex) below and in requestSubjects finds a
        // list even for skipped peers.
        Map<Integer, List<String>> toSubscribe = newSubjectsForPeers();
        for(String subject : subjects)
        {
            // Kept while no peer is known to be active yet (its type comes with the handshake),
            // so peerChangedState(256) requests it from a peer that connects as active.
            getState(subject);
        }
        // Example: peer 0 active with X already subscribed, peer 1 not active, subjects [X, Y]
        // gives {0: [Y], 1: []}.
        for(int peerIndex=0; peerIndex!=peers.size(); ++peerIndex)
        {
            Peer peer = peers.get(peerIndex);
            if(isActive(peer))
            {
                for(String subject : subjects)
                {
                    if (!getState(subject).isSubscribed(peerIndex))
                    {
                        toSubscribe.get(peerIndex).add(subject);
                    }
                }
            }
        }
        return toSubscribe;
    }

    /**
     * Marks each subject as requesting on the peer before sending, which is what
     * checkIfNoDataShouldBePassed later tests for a mapped subject's nodata.
     */
    private void requestSubjects(Map<Integer, List<String>> subjectsToRequest)
    {
        for(int peerIndex=0; peerIndex!=peers.size(); ++peerIndex)
        {
            List<String> requestSubjects = subjectsToRequest.get(peerIndex);
            for(String subject : requestSubjects)
            {
                getState(subject).requesting(peerIndex);
            }
            // A peer with nothing new gets no message at all.
            if(!requestSubjects.isEmpty())
            {
                logSubjects("Sending request for subject(s): ", requestSubjects);
                peers.get(peerIndex).send(new DSRequest(dataSource, toArray(requestSubjects)));
            }
        }
    }

    private Map<Integer, List<String>> newSubjectsForPeers()
    {
        Map<Integer, List<String>> result = new HashMap<Integer, List<String>>();
        for(int peerIndex=0; peerIndex!=peers.size(); ++peerIndex)
        {
            result.put(peerIndex, new ArrayList<String>());
        }
        return result;
    }

    /**
     * Reports S_NOTMAPPED for the parent of a mapped subject first, then passes the nodata on for
     * each name in the subtree when the state check allows it.
     */
    void receiveNoData(int peerIndex, String receivedSubject, int flags, DSNoDataListener dsNoDataListener, DSStatusListener dsStatusListener)
    {
        String underlyingSubject = getUnderlyingSubject(receivedSubject);
        sendStatusNotMappedToPeer(peerIndex, receivedSubject, dsStatusListener, underlyingSubject);

        // Read before the check, because the check can remove the subject's state, after which
        // getSubjects would return an empty list.
        List<String> subjects = getSubjects(receivedSubject);
        if(checkIfNoDataShouldBePassed(peerIndex, underlyingSubject, flags))
        {
            for (String subject : subjects)
            {
                sendNoDataToPeersAndDiscardUnusedSubjects(peerIndex, receivedSubject, flags, dsNoDataListener, underlyingSubject, subject);
            }
        }
    }



    public void receiveUpdateRDO(int peerIndex, String name, int flags, int type, String message)
    {
        // Do nothing
    }

    /**
     * With flags 0 the status goes out once under the received name, even for an unknown subject;
     * otherwise it goes to each subtree name, so an unknown subject produces no callback.
     */
    void receiveStatus(int peerIndex, String receivedSubject, int flags, int type, String message, DSStatusListener dsStatusListener)
    {
        if(flags == 0)
        {
            if(dsStatusListener != null)
            {
                log(Level.FINEST, "Entering client callback: DSStatusListener.receiveStatus() [num: {0}, name: {1}, flags: {2}, type: {3}, message: {4}]", new Object[]{peerIndex, receivedSubject, flags, type, message});
                dsStatusListener.receiveStatus(peerIndex, receivedSubject, flags, type, message);
                log(Level.FINEST, "Exited client callback: DSStatusListener.receiveStatus()");
            }
            return;
        }
        for(String subject : getSubjects(receivedSubject))
        {
            if(dsStatusListener != null)
            {
                log(Level.FINEST, "Entering client callback: DSStatusListener.receiveStatus() [num: {0}, name: {1}, flags: {2}, type: {3}, message: {4}]", new Object[]{peerIndex, subject, flags, type, message});
                dsStatusListener.receiveStatus(peerIndex, subject, flags, type, message);
                log(Level.FINEST, "Exited client callback: DSStatusListener.receiveStatus()");
            }
        }
    }

    /**
     * With no listener the subscription check is skipped, so the state is neither marked as
     * updating nor pruned as rogue.
     */
    void receiveUpdate(int peerIndex, String className, LatencyChainManager latencyChainManager, FieldManager fieldManager, DSData dsData, DSUpdateListener dsUpdateListener)
    {
        log(Level.FINEST, "Peer {0} has received an update for {1}", new Object[]{peerIndex, dsData.getSubject()});
        if(dsUpdateListener != null && checkIfUpdateShouldBePassed(peerIndex, dsData))
        {
            List<String> subjects = getSubjects(dsData.getSubject());
            // Recorded once per received update, before any fan-out copies exist.
            latencyChainManager.getLatencyChain().addLatency(dsData, fieldManager, className, DSLatency.Entry);
            if(subjects.isEmpty())
            {
                log(Level.FINEST, "The list of descendents for {0} is empty", new Object[]{dsData.getSubject()});
                triggerUpdateCallback(peerIndex, dsData, dsUpdateListener);
            }
            else
            {
                log(Level.FINEST, "The list of descendents for {0} is not empty", new Object[]{dsData.getSubject()});
                for(String subject : subjects)
                {
                    triggerUpdateCallback(peerIndex, subject, dsData, dsUpdateListener);
                }
            }
        }
    }

    /**
     * The mapping is recorded first so the subtree read afterwards already holds the new child; a
     * looped or duplicate mapping changes nothing, yet callbacks still fire for the existing
     * subtree.
     */
    void receiveMapping(int peerIndex, DSMap dsMap, DSMappingListener dsMappingListener)
    {
        String mapping = dsMap.getMapping();
        receiveMapping(dsMap.getSubject(), mapping);
        for(String subject : retrieveMappings(mapping))
        {
            log(Level.FINEST, "Entering client callback: DSMappingListener.receiveMapping() [num: {0}, subject: {1}, mapping: {2}]", new Object[]{peerIndex, subject, mapping});
            dsMappingListener.receiveMapping(subject, mapping);
            log(Level.FINEST, "Exited client callback: DSMappingListener.receiveMapping()");
        }
    }

    void receiveMessage(int peerIndex, int type, int val, String message, DSMessageListener dsMessageListener)
    {
        // State changes (re-request or unsubscribe) happen before the client listener sees the
        // message.
        peerChangedState(peerIndex, type);
        if(dsMessageListener != null)
        {
            log(Level.FINEST, "Entering client callback: DSMessageListener.receiveMessage() [num: {0}, type: {1}, val: {2}, message: {3}]", new Object[]{peerIndex, type, val, message});
            dsMessageListener.receiveMessage(peerIndex, type, val, message);
            log(Level.FINEST, "Exited client callback: DSMessageListener.receiveMessage()");
        }
    }

    private void sendNoDataToPeersAndDiscardUnusedSubjects(int peerIndex, String receivedSubject, int flags, DSNoDataListener dsNoDataListener, String underlyingSubject, String subject)
    {
        if(dsNoDataListener != null)
        {
            log(Level.FINEST, "Entering client callback: DSNoDataListener.receiveNoData() [num: {0}, subject: {1}, flags: {2}]", new Object[]{peerIndex, subject, flags });
            dsNoDataListener.receiveNoData(peerIndex, subject, flags);
            log(Level.FINEST, "Exited client callback: DSNoDataListener.receiveNoData()");
        }

        // Names other than the received one are discarded on their peers and dropped from the map.
        if(!subject.equals(receivedSubject))
        {
            discardSubject(subject);
        }

        // If the received subject is mapped
        if(underlyingSubject.equals(getParent(receivedSubject)))
        {
            removeSubjectFromMap(subject);
        }
    }

    /**
     * Unknown mappings give a new empty list; otherwise a subList view of the subtree without its
     * first entry.
     */
    private List<String> retrieveMappings(String mapping)
    {
        List<String> subjects = getSubjects(mapping);
        List<String> mappings = new ArrayList<String>();
        if(!subjects.isEmpty())
        {
            mappings = subjects.subList(1, subjects.size());
        }
        return mappings;
    }

    private void sendStatusNotMappedToPeer(int peerIndex, String receivedSubject, DSStatusListener dsStatusListener, String underlyingSubject)
    {
        if(underlyingSubject.equals(getParent(receivedSubject)))
        {
            if(dsStatusListener != null)
            {
                log(Level.FINEST, "Entering client callback: DSStatusListener.receiveStatus() [num: {0}, name: {1}, flags: {2}, type: {3}, message: {4}]", new Object[]{peerIndex, underlyingSubject, DSStatus.S_NOTMAPPED, 0, ""});
                dsStatusListener.receiveStatus(peerIndex, underlyingSubject, DSStatus.S_NOTMAPPED, 0, "");
                log(Level.FINEST, "Exited client callback: DSStatusListener.receiveStatus()");
            }
        }
    }

    /**
     * Four outcomes: no subscribed peer means a rogue nodata, which is dropped and pruned; a
     * mapped subject still requesting on this peer loses its mappings and passes; otherwise this
     * peer is unsubscribed and the nodata is held back while another peer still holds the subject,
     * unless flags is 4; finally the subject is dropped from every listed peer and removed.
     * Example: subscribed on peers 0 and 1, nodata from 0 with flags 1 is suppressed; the same
     * with flags 4 passes and removes the subject.
     */
    private synchronized boolean checkIfNoDataShouldBePassed(int peerIndex, String subject, int flags)
    {
        // getState creates an entry for an unknown subject, which the rogue branch below removes
        // again.
        SubjectState subjectState = getState(subject);
        if(subjectState.noPeersAreSubscribed(peers))
        {
            log(Level.WARNING, "Received rogue nodata for subject {0} from peer index {1}", new Object[]{subject, peerIndex});
            removeSubjectFromMap(subject);
            return false;
        }

        // A nodata for a mapped subject that is still being requested clears its mappings
        if(!subjectState.getChildren().isEmpty() && subjectState.isRequesting(peerIndex))
        {
            subjectState.getChildren().clear();
            // The state is kept, and marking it manual stops later updates for it being dropped as
            // a redundant mapping.
            subjectState.setManuallyRequested(true);
            return true;
        }

        subjectState.unsubscribe(peerIndex);

        if(!subjectState.noPeersAreSubscribed(peers) && flags != 4)
        {
            return false;
        }

        for(int peerNumber : subjectState.getListOfPeers())
        {
            subjectState.unsubscribe(peerNumber);
        }

        removeSubjectFromMap(subject);
        return true;
    }

    /**
     * Example: with B mapped to A this gives A; an unmapped or unknown subject gives itself.
     */
    private String getUnderlyingSubject(String receivedSubject)
    {
        return !getParent(receivedSubject).isEmpty() ? getParent(receivedSubject) : receivedSubject;
    }

    /**
     * A new DSDataImpl is built from the update for each subtree name, and its subject is set
     * without going through the mapping.
     */
    private void triggerUpdateCallback(int peerIndex, String subject, DSData dsData, DSUpdateListener dsUpdateListener)
    {
        log(Level.FINEST, "*** triggerUpdateCallback 1 subject: " + subject);
        DSDataImpl dsDataCopy = new DSDataImpl(dsData);
        dsDataCopy.setSubjectWithoutMapping(subject);
        log(Level.FINEST, "*** triggerUpdateCallback 2 subject: " + subject);
        triggerUpdateCallback(peerIndex, dsDataCopy, dsUpdateListener);
    }

    private void triggerUpdateCallback(int peerIndex, DSData dsData, DSUpdateListener dsUpdateListener)
    {
        String subject = dsData.getSubject();
        // Updates for subjects the client did not ask for directly get bit 0x2000 ORed in, the
        // same bit isNonActive tests; example: flags 0x0001 become 0x2001.
        if(!isSubjectManuallyRequested(subject))
        {
            dsData.setFlags(0x2000 | dsData.getFlags());
        }
        log(Level.FINEST, "Entering client callback: DSUpdateListener.receiveUpdate() [num: {0}, subject: {1}, flags: {2}]", new Object[]{peerIndex, subject, dsData.getFlags()});
        dsUpdateListener.receiveUpdate(peerIndex, dsData);
        log(Level.FINEST, "Exited client callback: DSUpdateListener.receiveUpdate()");
    }

    /**
     * By Java precedence the drop test is (not subscribed and not broadcast) or redundant mapping.
     * A dropped update removes the subject only when no peer holds it, and only a passed update
     * marks the peer as updating.
     */
    public synchronized boolean checkIfUpdateShouldBePassed(int peerIndex, DSData update)
    {
        SubjectState state = getState(update.getSubject());
        if(!state.isSubscribed(peerIndex) && !isBroadcast(peerIndex, update) || isRedundantMapping(state))
        {
            if(state.noPeersAreSubscribed(peers))
            {
                removeSubjectFromMap(update.getSubject());
                log(Level.WARNING, "Received rogue update for {0} from peer index {1}", new Object[]{update.getSubject(), peerIndex});
            }
            return false;
        }

        state.updating(peerIndex);
        return true;
    }

	private boolean isBroadcast(int peerIndex, DSData update)
	{
		// Example: any update from a peer whose remote type lacks the active bit counts as
		// broadcast and passes without a subscription.
		return isNonActive(update) || !isActive(peers.get(peerIndex));
	}

    private boolean isRedundantMapping(SubjectState state)
    {
        // Such a state exists only through a mapping that has since lost all its children, so
        // updates for it are not passed on.
        return !state.isManuallyRequested() && state.getChildren().isEmpty();
    }

    private boolean isNonActive(DSData update)
    {
        return (update.getFlags() & 0x2000) == 0x2000;
    }

	private boolean isActive(Peer peer)
	{
		// Bit 1 of the remote type marks an active peer
		return (peer.getRemote().getType() & PeerInfo.T_ACTIVE) == PeerInfo.T_ACTIVE;
	}

    /**
     * Type 256 sends one DSRequest with every known subject to the peer, when that peer is active,
     * marking each as requesting, including states created only by mappings. Type 512 unsubscribes
     * the peer from every state but keeps the states. Other types are logged.
     */
    public synchronized void peerChangedState(int peerIndex, int type)
    {
        switch(type)
        {
            case 256:
                if(isActive(peers.get(peerIndex)))
                {
                    List<String> subjects = new ArrayList<String>();
                    for(SubjectState state : subjectMap.values())
                    {
                        subjects.add(state.getSubject());
                        state.requesting(peerIndex);
                    }
                    if(!subjects.isEmpty())
                    {
                        peers.get(peerIndex).send(new DSRequest(dataSource, toArray(subjects)));
                    }
                }
                break;
            case 512:
                for(SubjectState state : subjectMap.values())
                {
                    state.unsubscribe(peerIndex);
                }
                break;
            default:
                log(Level.WARNING, "Received unknown status message from peer index {0} value {1}", new Object[] {peerIndex, type});
                break;
        }
    }

    private String[] toArray(List<String> subjects)
    {
        return subjects.toArray(new String[subjects.size()]);
    }

    /** Convenience method - requests a list of subjects; the peer index is ignored */
    public synchronized void requestObjects(String[] subjects, int peerIndex)
    {
        requestObjects(subjects);
    }

    /** Discards a single object */
    public synchronized void discardObject(String subject)
    {
        discardObjects(new String[] {subject});
    }

    /**
     * Discards subscriptions from a number of peers if they are present.
     * @param subjects The subject names to discard.
     */
    public synchronized void discardObjects(String[] subjects)
    {
        discardSubjects(getSubjectsToDiscard(subjects));
    }

    /**
     * Only peers that are up and active are considered, and only subjects subscribed there that no
     * other subject maps onto. Example: with B mapped to A, discarding A sends nothing while B
     * remains.
     */
    private Map<Integer, List<String>> getSubjectsToDiscard(String[] subjects)
    {
        Map<Integer, List<String>> result = newSubjectsForPeers();
        for(int peerIndex=0; peerIndex!=peers.size(); ++peerIndex)
        {
            Peer peer = peers.get(peerIndex);
            if(peer.isUp() && isActive(peer))
            {
                for(String subject : subjects)
                {
                    // A subject never requested has no state, and none is made for it here.
                    SubjectState state = subjectMap.get(subject);
                    if(state != null && state.isSubscribed(peerIndex) && state.getChildren().isEmpty())
                    {
                        result.get(peerIndex).add(subject);
                    }
                }
            }
        }
        return result;
    }

    /** Sends a discard message to the peer it has been requested from */
    private void discardSubjects(Map<Integer, List<String>> subjectsToDiscard)
    {
        // Each subject is removed from the map before its parent's children are checked, so a
        // parent left with no children is reported as S_NOTMAPPED. Example: B mapped to A, discard
        // B sends DSDiscard for B, then status S_NOTMAPPED for A.
        for(int peerIndex=0; peerIndex!=peers.size(); ++peerIndex)
        {
            List<String> discardSubjects = subjectsToDiscard.get(peerIndex);
            List<String> underlyingSubjects = getUnderlyingSubjects(discardSubjects);
            discardSubjects.removeAll(underlyingSubjects);

            for(String subject : discardSubjects)
            {
                removeSubjectFromMap(subject);
            }
            if(!discardSubjects.isEmpty())
            {
                logSubjects("Sending discard for subject(s): ", discardSubjects);
                peers.get(peerIndex).send(new DSDiscard(dataSource, toArray(discardSubjects)));
            }

            DSStatusListener statusListener = dataSource.getDsStatusListener();
            for (String mapping : underlyingSubjects)
            {
                SubjectState mappingState = subjectMap.get(mapping);
                if(mappingState.getChildren().isEmpty() && null != statusListener)
                {
                    log(Level.FINEST, "Sending status for " + mapping + " (Not Mapped)");
                    statusListener.receiveStatus(peerIndex, mapping, DSStatus.S_NOTMAPPED, 0, "");
                }
            }
        }
    }

    /**
     * Example: prefix "P: " with [X, Y] logs "P: X, Y".
     */
    private void logSubjects(String message, List<String> subjects) {
        StringBuilder logMessage = new StringBuilder();
        logMessage.append(message);
        for (int i = 0; i < subjects.size(); i++) {
            String subject = subjects.get(i);
            logMessage.append(subject);
            if((i+1)<subjects.size()) {
                logMessage.append(", ");
            }
        }
        log(Level.FINEST, logMessage.toString());
    }


    /**
     * Only the link from the parent is cleared; states of the removed subject's own children stay
     * in the map.
     */
    private void removeSubjectFromMap(String subject)
    {
        SubjectState subjectState = subjectMap.get(subject);
        if(subjectState != null)
        {
            SubjectState parentState = subjectMap.get(subjectState.getParent());
            if(parentState != null)
            {
                parentState.getChildren().remove(subjectState);
            }
        }
        subjectMap.remove(subject);
    }

    private List<String> getUnderlyingSubjects(List<String> subjects)
    {
        List<String> underlyingSubjects = new ArrayList<String>();

        for(String subject : subjects)
        {
            SubjectState subjectState = subjectMap.get(subject);
            SubjectState parentState = null;
            if(subjectState != null)
            {
                parentState = subjectMap.get(subjectState.getParent());
            }

            // The parent when the subject is mapped, otherwise the subject itself, kept only while
            // it has exactly one child.
            SubjectState underlyingSubject = parentState == null ? subjectState : parentState;
            if(underlyingSubject != null && underlyingSubject.getChildren().size() == 1)
            {
                underlyingSubjects.add(underlyingSubject.getSubject());
            }
        }
        return underlyingSubjects;
    }

    /**
     * Sends the discard only to peers that are up and active and subscribed to the subject, then
     * removes it from the map.
     */
    private void discardSubject(String subject)
    {
        for(Peer peer : getPeers(subject))
        {
            if(peer.isUp() && isActive(peer))
            {
               peer.send(new DSDiscard(dataSource, new String[] {subject}));
            }
        }

        removeSubjectFromMap(subject);
    }

    /** Convenience method - discards a list of subjects; the peer index is ignored */
    public synchronized void discardObjects(String[] subjects, int peerIndex)
    {
        discardObjects(subjects);
    }

    /** Returns the subtree that has been created using the state tree for a particular subject */
    public List<String> getSubjects(String subject)
    {
        SubjectState subjectState = subjectMap.get(subject);
        return subjectState != null ? subjectState.getSubtree() : new ArrayList<String>();
    }

    public boolean isSubjectManuallyRequested(String subject)
    {
        SubjectState subjectState = subjectMap.get(subject);
        return subjectState != null && subjectState.isManuallyRequested();
    }

    /**
     * Receive mapping from peer.
     * @param subject Subject this mapping is sent on.
     * @param mapping The subject name value of the mapping
     */
    private void receiveMapping(String subject, String mapping)
    {
        SubjectState subjectState = getState(subject);
        // Looped and duplicate mappings are ignored
        if(createsLoop(subject, mapping) || isDuplicateMapping(subjectState, mapping))
        {
            return;
        }

        DSStatusListener statusListener = dataSource.getDsStatusListener();
        if (null != statusListener && isMappedSubject(subjectState))
        {
            statusListener.receiveStatus(0, subjectState.getParent(), DSStatus.S_NOTMAPPED, 0, "");
        }

        if(subject.equals(mapping))
        {
            // Ignore 1 hop loops
            return;
        }

        SubjectState mappingState = getState(mapping, false);

        mappingState.addChild(subjectState);

        // Request the mapped subject if no peer is subscribed to it yet
        if(mappingState.noPeersAreSubscribed(peers))
        {
            // requestObject is synchronized; the lock is reentrant when this runs from within a
            // synchronized call.
            requestObject(mapping);
        }
    }

    /**
     * Example: after B maps to A, A's subtree holds B, so a later mapping of A to B is refused.
     */
    private boolean createsLoop(String subject, String mapping)
    {
        if(!subject.equals(mapping))
        {
            List<String> subtree = getSubtree(subject);
            if(subtree != null && subtree.contains(mapping))
            {
                log(Level.WARNING, String.format("Looped mapping detected: %s", Arrays.asList(mapping, subtree).toString().replaceAll("\\[|\\]","")));
                return true;
            }
        }
        return false;
    }

    private boolean isDuplicateMapping(SubjectState subjectState, String mapping)
    {
        // Mapping again to the current parent is treated as a repeat and ignored.
        return subjectState.getParent().equals(mapping);
    }

    private boolean isMappedSubject(SubjectState subjectState)
    {
        return !subjectState.getParent().isEmpty();
    }

    /**
     * Returns null rather than an empty list for an unknown subject; createsLoop checks for it.
     */
    private List<String> getSubtree(String subject)
    {
        SubjectState subjectState = subjectMap.get(subject);
        List<String> subjects = null;
        if(subjectState != null)
        {
            subjects = subjectState.getSubtree();
        }
        return subjects;
    }

    public String getParent(String subject)
    {
        SubjectState subjectState = subjectMap.get(subject);
        // Unknown subjects give an empty string, the same value isMappedSubject treats as having
        // no parent.
        return subjectState == null ? "" : subjectState.getParent();
    }

    private void log(Level level, String msg, Object[] params)
    {
        dataSource.getLogger().log(level, msg, params);
    }

    private void log(Level level, String msg)
    {
        dataSource.getLogger().log(level, msg);
    }

    /**
     * Matches by peer.getPeerNumber() rather than list position, and getState creates a manually
     * requested entry for an unknown subject as a side effect.
     */
    public List<Peer> getPeers(String subject)
    {
        List<Peer> result = new ArrayList<Peer>();
        for(Peer peer : peers)
        {
            if(getState(subject).isSubscribed(peer.getPeerNumber()))
            {
                result.add(peer);
            }
        }
        return result;
    }
}
