/*
 * Declares a channel bound to a subject and a peer. It creates generic and record messages for a
 * subject, sends record messages, and reports a SubjectError for a subject. sendRecordMessage is
 * deprecated in favour of sendMessage.
 */
package com.nornemex.datasource.channel;

import com.nornemex.datasource.Peer;
import com.nornemex.datasource.SubjectError;
import com.nornemex.datasource.messaging.record.GenericMessage;
import com.nornemex.datasource.messaging.record.RecordMessage;
import com.nornemex.datasource.messaging.record.RecordType1Message;

public interface Channel
{
	public String getSubject();
	public Peer getPeer();

	public GenericMessage createMessage(String subject);
	public void sendMessage(RecordMessage message);

	public RecordType1Message createRecordMessage(String subject);
	
	/** @deprecated - use sendMessage. */
	@Deprecated
	public void sendRecordMessage(RecordMessage message);
	public void sendSubjectError(String subject, SubjectError subjectError);
}
