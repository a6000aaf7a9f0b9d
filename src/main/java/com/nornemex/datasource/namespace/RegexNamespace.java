package com.nornemex.datasource.namespace;

import java.util.regex.Pattern;

/**
 * This class represents a Namespace in the DataSource based on a Regular expression.
 * 
 */
public class RegexNamespace implements Namespace {

	private final Pattern pattern;

	/**
	 * @param regex the regular expression a subject must match.
	 * @throws java.util.regex.PatternSyntaxException if the regex is invalid.
	 */
	public RegexNamespace(final String regex) {
		this.pattern = Pattern.compile(regex);
	}

	/**
	 * The whole subject must match the regex (as {@link java.util.regex.Matcher#matches()}), not
	 * just a part of it.
	 */
	@Override
	public boolean match(final String subject) {
		return subject != null && pattern.matcher(subject).matches();
	}

	@Override
	public String toString() {
		return pattern.pattern();
	}

}
