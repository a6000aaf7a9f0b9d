/*
 * Checks that RegexNamespace matches a subject only when the whole string fits the pattern,
 * returns false for null, and lets an invalid pattern fail in its constructor with
 * PatternSyntaxException.
 */
package com.nornemex.datasource.namespace;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.PatternSyntaxException;

import org.junit.jupiter.api.Test;

class RegexNamespaceTest {

	@Test
	void matchesWholeSubjectOnly() {
		Namespace namespace = new RegexNamespace("/EQ/[A-Z]+");
		assertTrue(namespace.match("/EQ/VOD"));
		assertFalse(namespace.match("/FX/EQ/VOD"));
		assertFalse(namespace.match("/EQ/VOD/L"));
		assertFalse(namespace.match(null));
		assertThrows(PatternSyntaxException.class, () -> new RegexNamespace("/EQ/["));
	}

}
