/*
 * Read view of a configuration entry: a name, string values whose reads mark them as used, named
 * children, ordering among attributes, and output of unused entries to a logger and as a
 * pretty-printed string.
 */
package com.nornemex.datasource.internal.parser;

import java.util.List;
import java.util.logging.Logger;

public interface Attribute extends Comparable<Attribute> {

    String getName();

    String getValueAndMarkUsed();

    String getValueAndMarkUsed(int i);

    List<String> getValuesAndMarkUsed();

    List<Attribute> getChildren();

    Attribute getChildByName(String name);

    void printListNotUsed(Logger logger);

    String toPrettyString(StringBuilder stringBuilder, String prefix);

}
