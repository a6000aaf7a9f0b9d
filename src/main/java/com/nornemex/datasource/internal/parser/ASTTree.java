/*
 * Turns configuration text into a parse tree with the generated ConfigParser and keeps the first
 * child of the parser's result as the root node. Any failure during parsing, checked or unchecked,
 * is rethrown as an AstException that carries the original cause. A result without a first child
 * is rejected the same way. The tree can be rendered as text by walking the root and its
 * descendants recursively.
 */
package com.nornemex.datasource.internal.parser;

import com.nornemex.datasource.internal.parser.generated.ASTNode;
import com.nornemex.datasource.internal.parser.generated.ConfigParser;
import com.nornemex.datasource.internal.parser.generated.ParseException;

import java.io.FileNotFoundException;
import java.io.Reader;
import java.io.StringReader;

public class ASTTree {
    private final ASTNode rootNode;

    public ASTTree(String input) throws AstException {
        // The string is given a trailing newline before parsing, so the parsed text always ends
        // with a line break.
        this(new StringReader(input + "\n"));
    }

    public ASTTree(Reader reader) throws AstException {
        ASTNode node = null;
        try {
            node = parse(reader);
        } catch (FileNotFoundException e) {
            // node is only assigned when parse returns, so in each catch it is still null and the
            // AstException carries no node.
            throw new AstException("File not found while parsing configuration:\n" + e.getMessage(), node, e);
        } catch (ParseException e) {
            throw new AstException("Error while parsing configuration:\n" + e.getMessage(), node, e);
        } catch (Throwable e) {
            throw new AstException("Error while parsing configuration:\n" + e.getMessage(), node, e);
        }

        rootNode = node.getChild(0);
        if(rootNode == null) {
            throw new AstException("Error while parsing configuration: no attribute to configure!", null);
        }
    }

    protected ASTNode parse(Reader reader) throws ParseException, FileNotFoundException {
        ConfigParser parser = new ConfigParser(reader);
        return parser.Config();
    }

    public ASTNode getRootNode(){
        return rootNode;
    }

    @Override
    public String toString() {
        return "ASTTree{" + nodeWithChildrenToString(rootNode) + '}';
    }

    private String nodeWithChildrenToString(ASTNode node) {
        StringBuilder sb = new StringBuilder(node.toString());
        int numChildren = node.jjtGetNumChildren();
        if(numChildren > 0) {
            sb.append("[");
            for(int i = 0; i < numChildren; i++) {
                sb.append(nodeWithChildrenToString(node.getChild(i)));
                if(i < numChildren - 1) {
                    sb.append(", ");
                }
            }
            sb.append("]");
        }
        return sb.toString();
    }
}
