package com.nornemex.datasource;

/**
 * An error reported for a subject, created by the MessageFactory and published or received in
 * place of data.
 */
public interface SubjectErrorEvent
{
	/**
	 * @return the subject the error is for.
	 */
	public String getSubject();

	/**
	 * @return the {@link SubjectError} reported for the subject.
	 */
	public SubjectError getError();
}
