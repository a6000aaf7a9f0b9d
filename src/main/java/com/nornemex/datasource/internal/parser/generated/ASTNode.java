/*
 * Extends the parse-tree node with typed access to its children and parent, a token stored
 * alongside each value, and a file name that a node takes from its nearest ancestor that has one
 * set.
 */
package com.nornemex.datasource.internal.parser.generated;

public class ASTNode extends SimpleNode implements ConfigParserTreeConstants
{

    private Token token;
    private String fileName;

    public ASTNode(int ordinal)
    {
        super(ordinal);
    }

    public ASTNode(ConfigParser parser, int ordinal)
    {
        super(parser, ordinal);
    }

    public int getId()
    {
        return this.id;
    }

    public Object getValue()
    {
        return this.value;
    }

    /**
     * Returns null only when there is no children array; an index past its end throws, and each
     * child is cast to ASTNode.
     */
    public ASTNode getChild(int ind)
    {
        if (children == null)
        {
            return null;
        }
        return (ASTNode) children[ind];
    }

    public ASTNode getParent()
    {
        return (ASTNode) this.jjtGetParent();
    }

    public Token getToken()
    {
        return token;
    }

    public void setValue(Token token, Object value)
    {
        this.token = token;
        this.value = value;
    }

    /**
     * Walks up the parents until one has a file name, returning an empty string when none does, so
     * a name set on a subtree root covers every node below it.
     */
    public String getFileName()
    {
        if (fileName != null)
        {
            return fileName;
        }

        if (getParent() != null)
        {
            return getParent().getFileName();
        }
        return "";
    }

    public void setFileName(String fileName)
    {
        this.fileName = fileName;
    }


}
