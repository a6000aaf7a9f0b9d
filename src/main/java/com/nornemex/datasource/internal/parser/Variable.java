package com.nornemex.datasource.internal.parser;

/**
 * A named value defined in a config file ("define") or by the program. Immutable.
 */
public class Variable {
    private final String name;
    private final String value;

    public Variable(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
