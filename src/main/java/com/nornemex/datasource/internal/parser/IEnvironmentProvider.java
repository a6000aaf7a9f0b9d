/*
 * Returns an environment variable's value by name; the interpreter can be given another
 * implementation.
 */
package com.nornemex.datasource.internal.parser;

public interface IEnvironmentProvider {
    String getEnvironmentVariable(String name);
}
