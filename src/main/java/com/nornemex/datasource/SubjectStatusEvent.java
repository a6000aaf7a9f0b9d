package com.nornemex.datasource;

/**
 * A status reported for a subject, created by the MessageFactory and published or received
 * alongside data.
 */
public interface SubjectStatusEvent
{
	/**
	 * @return the subject the status is for.
	 */
	public String getSubject();

	/**
	 * @return the {@link SubjectStatus} reported for the subject.
	 */
	public SubjectStatus getStatus();

	/**
	 * @return the text sent with the status, which may be null.
	 */
	public String getMessage();
}
