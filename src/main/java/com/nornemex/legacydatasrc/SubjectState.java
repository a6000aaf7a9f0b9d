/*
 * Tracks subscriptions for one subject, marking each peer index as updating, requesting or
 * neither. requesting and updating each clear the other BitSet, so a peer index is in at most one
 * set. States form a tree in which a parent holds child objects and each child stores its parent's
 * subject name.
 */
package com.nornemex.legacydatasrc;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.List;

class SubjectState {
  private String subject;
  private BitSet updatingPeers = new BitSet();
  private BitSet requestingPeers = new BitSet();
  private List<SubjectState> children = new ArrayList<SubjectState>();
  private boolean manuallyRequested = true;
  private String parent = "";

  SubjectState(String subject) {
    this.subject = subject;
  }

  String getSubject() {
    return this.subject;
  }

  boolean isSubscribed(int peerIndex) {
    return updatingPeers.get(peerIndex) || requestingPeers.get(peerIndex);
  }

  void requesting(int peerIndex) {
    updatingPeers.clear(peerIndex);
    requestingPeers.set(peerIndex);
  }

  void updating(int peerIndex) {
    updatingPeers.set(peerIndex);
    requestingPeers.clear(peerIndex);
  }

  void unsubscribe(int peerIndex) {
    updatingPeers.clear(peerIndex);
    requestingPeers.clear(peerIndex);
  }

  /**
   * Any updating peer means subscribed. Requesting peers count only while some peer in the list is
   * up, and that check scans the whole list, not just the requesting indexes.
   */
  boolean noPeersAreSubscribed(List<Peer> peers) {
    if (updatingPeers.cardinality() != 0)
      return false;
    if (requestingPeers.cardinality() != 0) {
      for (Peer peer : peers) {
        if (peer.isUp())
          return false;
      }
    }
    return true;
  }

  List<String> getSubtree() {
    return getSubtree(this);
  }

  /**
   * Preorder: own subject first, then each child's subtree in insertion order. A root with
   * children B and C, where B has D, gives root, B, D, C.
   */
  private List<String> getSubtree(SubjectState subjectState) {
    List<String> descendants = new ArrayList<String>();
    descendants.add(subjectState.subject);
    for (SubjectState child : subjectState.children) {
      descendants.addAll(getSubtree(child));
    }
    return descendants;

  }

  void addChild(SubjectState subjectState) {
    // equals is not overridden, so contains compares identity, and a second state with the same
    // subject is still added.
    if (!children.contains(subjectState))
      children.add(subjectState);

    subjectState.setParent(this.subject);
  }

  boolean isManuallyRequested() {
    return manuallyRequested;
  }

  void setManuallyRequested(boolean manuallyRequested) {
    this.manuallyRequested = manuallyRequested;
  }

  List<SubjectState> getChildren() {
    return children;
  }

  String getParent() {
    return parent;
  }

  void setParent(String parent) {
    this.parent = parent;
  }

  public boolean isRequesting(int peerIndex) {
    return requestingPeers.get(peerIndex);
  }

  /**
   * Updating indexes come first in ascending order, then requesting ones, and no index repeats.
   */
  public Collection<Integer> getListOfPeers() {
    Collection<Integer> indexes = new ArrayList<Integer>();
    for (int i = updatingPeers.nextSetBit(0); i != -1; i = updatingPeers.nextSetBit(i + 1)) {
      indexes.add(i);
    }
    for (int i = requestingPeers.nextSetBit(0); i != -1; i = requestingPeers.nextSetBit(i + 1)) {
      indexes.add(i);
    }
    return indexes;
  }

}
