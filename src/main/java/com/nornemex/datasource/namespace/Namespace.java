package com.nornemex.datasource.namespace;

/**
 * This interface represents a Namespace in the DataSource.
 * 
 */
public interface Namespace {

	/**
	 * @param subject the subject to test.
	 * @return true if the subject belongs to this Namespace.
	 */
	public boolean match(String subject);

}
