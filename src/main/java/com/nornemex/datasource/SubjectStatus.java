package com.nornemex.datasource;

/**
 * Status values for subject data and fields.
 */
public enum SubjectStatus
{
	/**
	 * Information text accompanying the message data.
	 */
	Info, 

	/**
	 * Indicates that the image data is available and is not stale. 
	 */
	Ok,

	/**
	 * Indicates that the image data is available, but has become stale.
	 */
	Stale, 

	/**
	 * Indicates the specified field is not part of the subject's definition. 
	 */
	NotMapped;
}
