package com.nornemex.datasource.internal;

import com.nornemex.datasource.SubjectErrorEvent;

/**
 * A SubjectErrorEvent that also gives the NoData code sent to the peers.
 */
public interface InternalSubjectErrorEvent extends SubjectErrorEvent
{
	/**
	 * @return the error number ORed with the bits of the event's flags.
	 */
	int getCode();
}
