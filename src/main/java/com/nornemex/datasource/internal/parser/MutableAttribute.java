/*
 * Holds one node of a parsed configuration tree: a name, an ordered list of string values and
 * ordered children, plus a name index that finds the first child of each name. Trees are built
 * with addChild and addAllChildren, which merge a child into an existing child of the same name.
 * Readers fetch values through the Attribute methods that also mark the node used, and that mark
 * spreads up to every ancestor. After reading, printListNotUsed walks the tree and reports each
 * leaf that was never read, using the file name and line number set on it.
 */
package com.nornemex.datasource.internal.parser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

public class MutableAttribute implements Attribute
{


    private String name;
    private List<String> values;
    /**
     * Keeps insertion order, including entries whose names repeat after a merge; toString,
     * toPrettyString and printListNotUsed all walk this list.
     */
    private List<MutableAttribute> children = new ArrayList<>();
    /**
     * Maps each name to the first child added under it, so getChildByName never returns a later
     * child of the same name.
     */
    private Map<String, MutableAttribute> childrenNames = new HashMap<>();
    private MutableAttribute parent;
    private boolean used = false;
    private int lineNumber;
    private String fileName;

    /**
     * The parent is only recorded; this node is not put into the parent's child list until
     * addChild, which also sets the parent again.
     */
    public MutableAttribute(MutableAttribute parent, String name)
    {
        this.parent = parent;
        this.name = name;
        this.values = new ArrayList<>();
    }

    public void addValue(String val)
    {
        this.values.add(val);
    }

    public void addChild(MutableAttribute mutableAttribute)
    {

        // A repeated child name is merged into the existing child. Its values are appended after
        // the existing ones and its children are moved to that child, so no duplicate entry is
        // created here. The moved children are list entries (an included file numbers its own
        // from the start), so each keeps its place even where its name is taken; by name the
        // first is found.
        if (this.childrenNames.containsKey(mutableAttribute.getName()))
        {
            MutableAttribute dest = this.childrenNames.get(mutableAttribute.getName());
            dest.getValues().addAll(mutableAttribute.getValues());
            for (MutableAttribute child : mutableAttribute.children)
            {
                dest.children.add(child);
                dest.childrenNames.putIfAbsent(child.getName(), child);
                child.setParent(dest);
            }
        }
        else
        {
            this.children.add(mutableAttribute);
            this.childrenNames.put(mutableAttribute.getName(), mutableAttribute);
            mutableAttribute.setParent(this);
        }
    }

    @Override
    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    @Override
    public String getValueAndMarkUsed()
    {
        this.setUsed(true);
        return getLastValue();
    }


    @Override
    public String getValueAndMarkUsed(int i)
    {
        this.setUsed(true);
        return getValue(i);
    }

    @Override
    public List<String> getValuesAndMarkUsed()
    {
        this.setUsed(true);
        return getValues();
    }

    /**
     * Returns the live list, not a copy: addChild appends merged values through it, and any change
     * a caller makes alters this attribute.
     */
    public List<String> getValues()
    {
        return values;
    }

    /**
     * With values [a, b] the index is 1 and the result is b; with no values the empty check in
     * getValue returns an empty string before the index of -1 is used.
     */
    public String getLastValue()
    {
        return getValue(values.size() - 1);
    }

    /**
     * An empty list yields an empty string for any index; on a non-empty list an index out of
     * range throws from List.get.
     */
    private String getValue(int index)
    {
        if (this.values.isEmpty())
        {
            return "";
        }
        return values.get(index);
    }

    @Override
    public List<Attribute> getChildren()
    {
        // Copies the list into an unmodifiable wrapper, so callers can neither add children nor
        // see children added later.
        return Collections.unmodifiableList(new ArrayList<Attribute>(children));
    }

    @Override
    public MutableAttribute getChildByName(String name)
    {
        return this.childrenNames.get(name);
    }

    @Override
    public String toString()
    {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(name).append("=").append(values);
        if (children != null && !children.isEmpty())
        {
            stringBuilder.append(", children=").append(children);
        }
        return stringBuilder.toString();
    }

    @Override
    public String toPrettyString(StringBuilder stringBuilder, String prefix)
    {
        stringBuilder.append(prefix).append(name).append("=").append(values).append("\n");
        if (children != null && !children.isEmpty())
        {
            String padding = prefix + "  ";
            for (MutableAttribute child : children)
            {
                child.toPrettyString(stringBuilder, padding);
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Goes through addChild, so a child whose name already exists here is merged into that child
     * rather than added beside it.
     */
    public void addAllChildren(MutableAttribute mutableAttribute)
    {
        for (MutableAttribute child : mutableAttribute.children)
        {
            this.addChild(child);
        }

    }

    @Override
    public int compareTo(Attribute o)
    {
        // Orders by name only; values and children play no part.
        return name.compareTo(o.getName());
    }

    public boolean isUsed()
    {
        return this.used;
    }

    /**
     * Sets the flag here, then sets every ancestor to true by recursing up the parent chain until
     * it reaches the root, whose parent is null.
     */
    public void setUsed(boolean used)
    {
        this.used = used;
        if (this.parent != null)
        {
            this.parent.setUsed(true);
        }
    }

    public void setParent(MutableAttribute parent)
    {
        this.parent = parent;
    }

    public void setLineNumber(int lineNumber)
    {
        this.lineNumber = lineNumber;
    }

    public void setFile(String fileName)
    {
        this.fileName = fileName;
    }

    @Override
    public void printListNotUsed(Logger logger)
    {
        // Only leaves are reported. A node with children is never listed itself, but its children
        // are still visited below.
        if (getChildren().size() == 0 && !isUsed())
        {
            String parentName = (parent == null) ? "[no-parent]" : parent.getName();
            String line = this.fileName + ":" + lineNumber + " Unknown option or unused option: " + parentName + " -> " + name;
            System.out.println(line);
            if (logger != null)
            {
                logger.warning(line);
            }
        }
        for (Attribute attribute : children)
        {
            attribute.printListNotUsed(logger);
        }
    }


}
