package com.nornemex.datasource.publisher;

import com.nornemex.datasource.Peer;

/**
 * A RequestEvent describes a subject being requested from the DataSource. 
 * 
 */
public interface RequestEvent {

	public String getSubject();

	public Peer getPeer();

}
