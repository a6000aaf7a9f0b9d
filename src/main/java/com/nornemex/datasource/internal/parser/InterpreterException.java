package com.nornemex.datasource.internal.parser;

import com.nornemex.datasource.internal.parser.generated.ASTNode;
import com.nornemex.datasource.internal.parser.generated.ParseException;

public class InterpreterException extends Exception {
    private ASTNode node;

    public InterpreterException(ASTNode node, String message, Throwable cause) {
        super(message, cause);
        this.node = node;
    }

    public InterpreterException(ASTNode node, String message) {
        super(message);
        this.node = node;
    }

    @Override
    public String getMessage() {
        int lineNumber = getLineNumber();
        String rtn = "";
        if (lineNumber != -1) {
            rtn = super.getMessage() + " on line " + lineNumber;
        } else {
            rtn = super.getMessage();
        }

        if (getCause() != null) {
            rtn += "\n" + getCause().getMessage();
            if (getCause().getCause() != null) {
                rtn += "\n" + getCause().getCause().getMessage();
            }
        }

        return rtn;
    }

    /**
     * Walks up from the node to the nearest ancestor with a token and stores that ancestor back in
     * node, so later calls start there. Without a node, a ParseException cause supplies its
     * current token's line; otherwise the result is -1.
     */
    public int getLineNumber() {
        int lineNumber = -1;
        if (node != null) {
            while (node.getToken() == null && node.jjtGetParent() != null) {
                node = (ASTNode) node.jjtGetParent();
            }
            if (node != null && node.getToken() != null) {
                lineNumber = node.getToken().beginLine;
            }
        }
        else if (getCause() instanceof ParseException) {
            ParseException pe = (ParseException) getCause();
            lineNumber = pe.currentToken.beginLine;
        }

        return lineNumber;
    }

}
