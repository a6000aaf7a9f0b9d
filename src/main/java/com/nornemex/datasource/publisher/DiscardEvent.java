package com.nornemex.datasource.publisher;

import com.nornemex.datasource.Peer;

/**
 * A DiscardEvent describes a subject being discarded from the DataSource.
 * 
 */
public interface DiscardEvent {

	public String getSubject();

	public Peer getPeer();

}
