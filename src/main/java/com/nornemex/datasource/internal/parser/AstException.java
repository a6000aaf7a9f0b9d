/*
 * Checked exception for configuration parse failures that keeps a message, the underlying cause
 * and a tree node, which may be null.
 */
package com.nornemex.datasource.internal.parser;

import com.nornemex.datasource.internal.parser.generated.ASTNode;

public class AstException extends Exception {
    private final ASTNode node;

    public AstException(String msg, Throwable e) {
        this(msg, null, e);
    }

    public AstException(String msg, ASTNode node, Throwable e) {
        super(msg, e);
        this.node = node;
    }

    public ASTNode getNode() {
        return node;
    }
}
