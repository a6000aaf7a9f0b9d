/*
 * Cross-checks the lexer tables and the JJTree node names against the committed constant classes.
 * Token images are compared with the token manager's literal images, lexical state names with the
 * int fields of the same name, and the tree that ASTTree builds for a sample text with an expected
 * bracketed nesting of node names. Implementing ConfigParserConstants gives unqualified access to
 * tokenImage.
 */
package com.nornemex.datasource.internal.parser.generated;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nornemex.datasource.internal.parser.ASTTree;

import org.junit.jupiter.api.Test;

/**
 * The committed ConfigParserConstants and ConfigParserTreeConstants are compiled in place of the
 * ones JJTree/JavaCC generate from ConfigParser.jjt, so the grammar must keep their numbering.
 */
class ConfigParserTablesTest implements ConfigParserConstants {

    @Test
    void tokenKindsAndLexicalStatesMatchTheCommittedConstants() throws Exception {
        // The token manager keeps the raw text of each fixed-text token and null for tokens
        // defined by a pattern.
        String[] literals = ConfigParserTokenManager.jjstrLiteralImages;
        assertEquals(52, tokenImage.length);
        assertEquals(tokenImage.length, literals.length);
        for (int kind = 3; kind < tokenImage.length; kind++) {
            // For a fixed-text kind, tokenImage must be that text in double quotes with " and '
            // escaped by a backslash; for example, the literal == must appear as "==" including
            // the quotes.
            String expected = literals[kind] == null ? tokenImage[kind]
                    : "\"" + literals[kind].replace("\"", "\\\"").replace("'", "\\'") + "\"";
            assertEquals(expected, tokenImage[kind], "token kind " + kind);
            // A kind with no literal text must be a named token, whose image starts with <.
            assertTrue(literals[kind] != null || tokenImage[kind].startsWith("<"), "token kind " + kind);
        }
        String[] states = ConfigParserTokenManager.lexStateNames;
        assertEquals(9, states.length);
        for (int i = 0; i < states.length; i++) {
            // Reflection looks up each lexical state name as a public int field and requires its
            // value to equal the state's index; getField throws NoSuchFieldException if the name
            // has no field.
            assertEquals(i, ConfigParserConstants.class.getField(states[i]).getInt(null), states[i]);
        }
    }

    @Test
    void nodeIdsMatchTheCommittedNodeNames() throws Exception {
        assertEquals(36, ConfigParserTreeConstants.jjtNodeName.length);
        // The expected string also fixes operator precedence. * binds tighter than +, arithmetic
        // binds tighter than ==, == and != bind tighter than &&, and && binds tighter than or,
        // which parses as OR. The sample also shows that an add-x ... end-x block becomes Nested,
        // elseif and else become further If children, and add-field d 1 becomes a plain Attribute.
        assertEquals("ASTTree{Statements[Comment, Define[AttributeValue[Simple], AttributeValue[Quoted[QuotedPart]]], "
                + "Nested[Statements[Attribute[AttributeValue[Var[AttributeValue[Simple]], Env], "
                + "AttributeValue[Eval[Expr[OR[AND[EQ[Plus[Number, Times[AttrName, String]], Minus[UnaryMinus[Number], "
                + "Divide[Number, AttributeValue[Eval[Expr[Number]]]]]], NE[Number, Quoted[QuotedPart]]], "
                + "LE[Number, Number]]]]]], Undefine[AttributeValue[Simple]]]], "
                + "If[IfCondition[AttributeValue[Simple], Statements[IncludeFile[AttributeValue[Simple]]]], "
                + "IfCondition[Expr[GT[Number, Number]], Statements], Else[Statements[Attribute[AttributeValue[Simple]]]]], "
                + "Attribute[AttributeValue[Simple], AttributeValue[Simple]]]}",
                new ASTTree(String.join("\n",
                        "# comment",
                        "define a 'b'",
                        "add-x",
                        "  a ${x}${ENV:y} ${EVAL:1 + a * 'c' == -2 - 3 / ${EVAL:4} && 5 != \"d\" or 6 <= 7}",
                        "  undefine a",
                        "end-x",
                        "if hostname h",
                        "  include-file f",
                        "elseif 1 > 2",
                        "else",
                        "  b c",
                        "endif",
                        "add-field d 1")).toString());
    }
}
