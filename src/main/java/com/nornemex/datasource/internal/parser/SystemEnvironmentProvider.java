package com.nornemex.datasource.internal.parser;

/**
 * Reads the process environment. An unset variable gives "", because the result is concatenated
 * into values.
 */
public class SystemEnvironmentProvider implements IEnvironmentProvider {
    @Override
    public String getEnvironmentVariable(String name) {
        String value = System.getenv(name);
        return value == null ? "" : value;
    }
}
