/*
 * A HashMap from String keys to Variable values, given its own type name.
 */
package com.nornemex.datasource.internal.parser;

import java.util.HashMap;

public class ParserVariables extends HashMap<String, Variable> {}
