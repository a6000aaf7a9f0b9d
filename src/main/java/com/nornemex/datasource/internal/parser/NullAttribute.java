/*
 * Stands in for an absent attribute. Every getter returns an empty string or an empty list,
 * nothing is marked used or reported, and getChildByName returns this same object, so chained
 * lookups on a missing path never yield null.
 */
package com.nornemex.datasource.internal.parser;

import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

public class NullAttribute implements Attribute
{
    /**
     * Returns 0 for any argument, so it compares equal to every attribute.
     */
    @Override
    public int compareTo(Attribute o)
    {
        return 0;
    }

    @Override
    public String getName()
    {
        return "";
    }

    @Override
    public String getValueAndMarkUsed()
    {
        return "";
    }

    @Override
    public String getValueAndMarkUsed(int i)
    {
        return "";
    }

    @Override
    public List<String> getValuesAndMarkUsed()
    {
        return Collections.emptyList();
    }

    @Override
    public List<Attribute> getChildren()
    {
        return Collections.emptyList();
    }

    @Override
    public Attribute getChildByName(String name)
    {
        return this;
    }

    @Override
    public void printListNotUsed(Logger logger)
    {
        // ignore //
    }

    @Override
    public String toPrettyString(StringBuilder stringBuilder, String prefix)
    {
        return "";
    }
}
