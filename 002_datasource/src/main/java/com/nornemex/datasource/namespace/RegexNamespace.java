package com.nornemex.datasource.namespace;

/**
 * This class represents a Namespace in the DataSource based on a Regular expression.
 * 
 */
public class RegexNamespace extends Namespace {

	/**
	 * The pattern is neither stored nor compiled, so an invalid regex raises no error.
	 */
	public RegexNamespace(final String regex) {
	}

}
