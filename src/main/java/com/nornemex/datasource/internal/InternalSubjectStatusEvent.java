package com.nornemex.datasource.internal;

import com.nornemex.datasource.SubjectStatusEvent;

/**
 * A SubjectStatusEvent that also gives the status flags sent to the peers.
 */
public interface InternalSubjectStatusEvent extends SubjectStatusEvent
{
	/**
	 * @return the legacy status flags that stand for the event's SubjectStatus.
	 */
	int getSerialForm();
}
