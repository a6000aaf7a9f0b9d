/*
 * Builds a tree of MutableAttribute from configuration files: each file's text is parsed into an
 * ASTTree and its statements are walked in order. Values are concatenated from literal parts,
 * environment and user variables, and evaluated expressions. Nested blocks become numbered
 * children of a "<name>List" attribute, and define and undefine edit one variable table shared
 * across files. Includes are interpreted into a detached root whose children are then merged, and
 * if/else runs the first matching branch. currentDir, "ccd" and the current file context follow
 * the file being read and are restored afterwards. With a dump directory set, statements are
 * echoed beside their source lines.
 */
package com.nornemex.datasource.internal.parser;

import com.nornemex.datasource.internal.configuration.ConfigContextFromFile;
import com.nornemex.datasource.internal.configuration.ConfigFileContext;
import com.nornemex.datasource.internal.parser.generated.ASTNode;
import com.nornemex.datasource.internal.parser.generated.ConfigParser;
import com.nornemex.datasource.internal.parser.generated.ConfigParserConstants;
import com.nornemex.datasource.internal.parser.generated.ConfigParserTreeConstants;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.text.DecimalFormat;
import java.util.List;
import java.util.logging.Logger;

/**
 * Implementing the generated constant interfaces makes node ids such as JJTATTRIBUTE and lexer
 * states such as IN_EVAL usable unqualified.
 */
public class Interpreter implements ConfigParserConstants, ConfigParserTreeConstants {
    private final Logger logger;
    /**
     * Formats numeric results with at least one integer digit and up to 12 fraction digits,
     * dropping trailing zeros: 3.0 becomes "3", 2.50 becomes "2.5" and 1.0/3 becomes
     * "0.333333333333".
     */
    private DecimalFormat decimalFormat = new DecimalFormat("0.############");

    private IEnvironmentProvider envProvider;
    /**
     * Variable table for define, undefine and "ccd"; nothing here clears it, so definitions made
     * in one file, an included one among them, stay visible to everything interpreted later on
     * this instance.
     */
    private ParserVariables variables = new ParserVariables();
    /**
     * Base directory for resolving relative file names; it is "." until setWorkingDir is called,
     * and while a file is interpreted it is switched to that file's parent directory.
     */
    private String currentDir;

    /**
     * Shared result: every public interpretTextFile call and setAttributeValue add to this same
     * root, so results of earlier calls remain in it.
     */
    private MutableAttribute rootAttribute;

    /**
     * The file being interpreted, which dump uses for the path and source text; it is null before
     * the first file and is restored to the including file after an include.
     */
    private ConfigFileContext currentConfigFileContext;

    private boolean dumpEnabled;
    private File dumpDirFile;
    private PrintWriter dumpWriter;

    public Interpreter(Logger logger) {
        this.logger = logger;
        envProvider = new SystemEnvironmentProvider();
        currentDir = ".";
        rootAttribute = new MutableAttribute(null, "root");
    }

    /**
     * Enables dumping; only interpretTextFile(ConfigFileContext) opens dump files, and the String
     * overload does not.
     */
    public void setDumpDir(File dumpDir) {
        dumpDirFile = dumpDir;
        dumpEnabled = true;
    }

    /**
     * With dumping on, each call writes a file named after the config file in the dump directory.
     * If the file can't be opened, the trace is printed and interpretation goes on without a dump.
     * The dump file is closed however interpretation ends.
     */
    public Attribute interpretTextFile(ConfigFileContext fileContext) throws InterpreterException {
        if (dumpEnabled) {
            try {
                // One dump file per call, named after the config file's simple name inside the
                // dump directory; a later file with the same simple name replaces its content.
                dumpWriter = new PrintWriter(new File(dumpDirFile, fileContext.getSimpleName()));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        try {
            interpretTextFile(rootAttribute, fileContext);
        } finally {
            if (dumpWriter != null) {
                dumpWriter.close();
            }
        }
        return rootAttribute;
    }

    /**
     * Resolves the file name against currentDir and interprets it into the shared root without
     * opening a dump file.
     */
    public Attribute interpretTextFile(String inputFileName) throws InterpreterException {
        interpretTextFile(rootAttribute, new ConfigContextFromFile(inputFileName, currentDir));
        return rootAttribute;
    }

    /**
     * Interprets one file into the given attribute; includes call this with a detached root, and
     * the caller decides where the results go.
     */
    void interpretTextFile(MutableAttribute attribute, ConfigFileContext fileContext) throws InterpreterException {
        logger.info("Reading config file " + fileContext.getAbsolutePath());
        String text = fileContext.readText();

        // An empty file only logs a severe message: no error is thrown, and currentDir and "ccd"
        // are left untouched.
        if (text.isEmpty()) {
            logger.severe("Configuration file " + fileContext.getAbsolutePath() + " is empty");
            return;
        }

        // For the duration of this file, currentDir and "ccd" point at its directory, so relative
        // includes inside it resolve there. Both are restored afterwards for the including file,
        // also when the file fails.
        // A config string has no directory and keeps the current one (the working directory).
        ConfigFileContext oldConfigFileContext = currentConfigFileContext;
        String oldCurrentDir = currentDir;
        currentConfigFileContext = fileContext;
        if (!fileContext.getParentDir().isEmpty()) {
            currentDir = fileContext.getParentDir();
        }
        variables.put("ccd", new Variable("ccd", currentDir));

        try {
            interpretText(attribute, fileContext.getAbsolutePath(), text);
        } finally {
            currentConfigFileContext = oldConfigFileContext;
            currentDir = oldCurrentDir;
            variables.put("ccd", new Variable("ccd", currentDir));
        }
    }

    /**
     * Parse errors become an InterpreterException with the file name prefixed. The AstException's
     * message is embedded, but the exception is not attached as cause, and its node is null for
     * failures inside ASTTree, so getLineNumber returns -1 for these.
     */
    void interpretText(MutableAttribute rootAttribute, String fileName, String text) throws InterpreterException {
        StringReader reader = new StringReader(text);
        ASTTree astTree = null;
        try {
            astTree = new ASTTree(reader);
        } catch (AstException e) {
            throw new InterpreterException(e.getNode(), "Error while parsing file " + fileName + ":\n" + e.getMessage());
        }

        ASTNode child = astTree.getRootNode();
        child.setFileName(fileName);

        interpretStatements(rootAttribute, child);
    }

    private static WarnLogger createSilentLogger() {
        return new WarnLogger() {
            @Override
            public void warn(String msg) {
            }
        };
    }


    // case labels are node type ids of the generated parser
    private void interpretStatements(MutableAttribute parentAttribute, ASTNode node) throws InterpreterException {
        // Statements run strictly in order, so a variable or attribute is only visible to
        // statements after the one that creates it; node types without a case here are skipped.
        for (int i = 0; i < node.jjtGetNumChildren(); i++) {
            ASTNode child = node.getChild(i);

            switch (child.getId()) {
                case JJTNESTED:
                    interpretNested(parentAttribute, child);
                    break;
                case JJTATTRIBUTE:
                    interpretAttribute(parentAttribute, child);
                    break;
                case JJTDEFINE:
                    interpretDefine(parentAttribute, child);
                    break;
                case JJTUNDEFINE:
                    interpretUndefine(parentAttribute, child);
                    break;
                case JJTINCLUDEFILE:
                    // The included file is interpreted into its own root, and all its children are
                    // then moved under the current parent, so an include inside a nested block
                    // adds to that block. Variables defined by the included file stay defined
                    // afterwards.
                    Attribute attributeFromFile = interpretIncludeFile(parentAttribute, child);
                    parentAttribute.addAllChildren((MutableAttribute) attributeFromFile);
                    break;
                case JJTCOMMENT:
                    // Comments produce no attribute; they only appear in the dump.
                    dump(child, null);
                    break;
                case JJTIF:
                    interpretIf(parentAttribute, child);
                    break;
            }
        }
    }

    /**
     * The node's value is the attribute name and each child is one value expression, so three
     * value children give three values. Values are evaluated against the parent, so attribute
     * references in them see only siblings added earlier.
     */
    private void interpretAttribute(MutableAttribute parentAttribute, ASTNode node) throws InterpreterException {
        String name = (String) node.getValue();
        MutableAttribute attr = new MutableAttribute(parentAttribute, name);
        attr.setFile(node.getFileName());
        attr.setLineNumber(node.getToken().beginLine);
        for (int i = 0; i < node.jjtGetNumChildren(); i++) {
            ASTNode child = node.getChild(i);
            String value = interpretAttributeValue(parentAttribute, child);

            attr.addValue(value);
        }

        // Fields and patterns are not stored under their own name. They are appended to a
        // fieldList or patternList child of the parent and renamed with a running number.
        if (name.equals("add-field")) {
            addField(parentAttribute, attr);
        } else if (name.equals("add-pattern")) {
            addPattern(parentAttribute, attr);
        } else {
            parentAttribute.addChild(attr);
        }

        String attrName = attr.getName();
        // The dump shows renamed entries under their statement name again, e.g. field_3 is written
        // as "add-field"; any attribute whose name matches field_<digits> or pattern_<digits> is
        // shown that way.
        if(attrName.matches("field_\\d+")) {
            attrName = "add-field";
        } else if(attrName.matches("pattern_\\d+")) {
            attrName = "add-pattern";
        }
        dump(node, attrName + " " + dumpList(attr.getValues()));
    }

    /**
     * Numbering is 1-based and per parent: the first add-field under a parent becomes
     * fieldList/field_1 and the next becomes field_2, because the name uses the list's size before
     * adding plus one; addPattern follows the same scheme.
     */
    private void addField(MutableAttribute parentAttribute, MutableAttribute attr) throws InterpreterException {
        String listName = "fieldList";
        MutableAttribute listAttr = parentAttribute.getChildByName(listName);
        if (listAttr == null) {
            listAttr = new MutableAttribute(parentAttribute, listName);
            parentAttribute.addChild(listAttr);
        }
        attr.setParent(listAttr);
        attr.setName("field_" + (listAttr.getChildren().size() + 1));
        listAttr.addChild(attr);
    }

    private void addPattern(MutableAttribute parentAttribute, MutableAttribute attr) throws InterpreterException {
        String listName = "patternList";
        MutableAttribute listAttr = parentAttribute.getChildByName(listName);
        if (listAttr == null) {
            listAttr = new MutableAttribute(parentAttribute, listName);
            parentAttribute.addChild(listAttr);
        }
        attr.setParent(listAttr);
        attr.setName("pattern_" + (listAttr.getChildren().size() + 1));
        listAttr.addChild(attr);
    }

    /**
     * The first child gives the file name, evaluated like an attribute value so it may use
     * variables, and it is resolved against currentDir, which inside a file is that file's
     * directory. The included file's dump lines go to the same dump file, tagged with its own
     * path.
     */
    private Attribute interpretIncludeFile(MutableAttribute parentAttribute, ASTNode node) throws InterpreterException {
        ASTNode child = node.getChild(0);
        String fileName = interpretAttributeValue(parentAttribute, child);
        MutableAttribute attribute = new MutableAttribute(null, "root");

        ConfigContextFromFile configFile = new ConfigContextFromFile(fileName, currentDir);
        interpretTextFile(attribute, configFile);

        return attribute;
    }

    /**
     * Each block of the same name gets a new entry in "<name>List", numbered from 0 unlike fields:
     * the first peer block becomes peerList/peer_0 and the second peer_1. Its statements, in child
     * 0, are interpreted with the entry as parent.
     */
    private void interpretNested(MutableAttribute parentAttribute, ASTNode node) throws InterpreterException {
        String name = (String) node.getValue();
        String listName = name + "List";
        MutableAttribute listAttr = parentAttribute.getChildByName(listName);
        if (listAttr == null) {
            listAttr = new MutableAttribute(parentAttribute, listName);
            parentAttribute.addChild(listAttr);
        }

        MutableAttribute attr = new MutableAttribute(listAttr, name + "_" + listAttr.getChildren().size());
        listAttr.addChild(attr);

        String startTag = null;
        String endTag = null;
        // Only peer and log blocks write start and end markers to the dump; other blocks are
        // dumped through their inner statements alone.
        switch(listName) {
            case "peerList":
                startTag = "add-peer";
                endTag = "end-peer";
                break;
            case "logList":
                startTag = "add-log";
                endTag = "end-log";
                break;
        }

        if(startTag != null) dump(node, startTag);
        interpretStatements(attr, node.getChild(0));
        if(endTag != null) dump(node, endTag);
    }

    /**
     * Concatenates the parts in order with no separators. Expression results pass through
     * valueString, so a literal "port" followed by an expression 1+1 gives "port2". No parts give
     * "", and part types not listed add nothing.
     */
    private String interpretAttributeValue(MutableAttribute parentAttribute, ASTNode node) throws InterpreterException {
        String rtn = "";
        for (int i = 0; i < node.jjtGetNumChildren(); i++) {
            ASTNode child = node.getChild(i);

            switch (child.getId()) {
                case JJTSIMPLE:
                case JJTQUOTEDPART:
                    rtn += interpretSimpleValue(child);
                    break;
                case JJTQUOTED:
                    rtn += interpretQuoted(parentAttribute, child);
                    break;
                case JJTENV:
                    rtn += interpretEnvironmentVariable(child);
                    break;
                case JJTVAR:
                    rtn += interpretVariable(parentAttribute, child);
                    break;
                case JJTEVAL:
                    rtn += valueString(interpretExpression(parentAttribute, child.getChild(0)));
                    break;
            }
        }

        return rtn;
    }

    /**
     * Same as interpretAttributeValue, except that a Quoted node (JJTQUOTED) inside quotes adds
     * nothing.
     */
    private String interpretQuoted(MutableAttribute parentAttribute, ASTNode node) throws InterpreterException {
        String rtn = "";
        for (int i = 0; i < node.jjtGetNumChildren(); i++) {
            ASTNode child = node.getChild(i);

            switch (child.getId()) {
                case JJTSIMPLE:
                case JJTQUOTEDPART:
                    rtn += interpretSimpleValue(child);
                    break;
                case JJTENV:
                    rtn += interpretEnvironmentVariable(child);
                    break;
                case JJTVAR:
                    rtn += interpretVariable(parentAttribute, child);
                    break;
                case JJTEVAL:
                    rtn += valueString(interpretExpression(parentAttribute, child.getChild(0)));
                    break;
            }
        }

        return rtn;
    }

    /**
     * The variable's name is itself an attribute value, so it can be built from parts such as
     * another variable; an undefined name yields "" and a warning.
     */
    private String interpretVariable(MutableAttribute parentAttribute, ASTNode node) throws InterpreterException {
        return getVariableValue(node, interpretAttributeValue(parentAttribute, node.getChild(0)));
    }

    private String interpretSimpleValue(ASTNode node) {
        return node.getValue().toString();
    }

    private String interpretEnvironmentVariable(ASTNode node) {
        String name = node.getValue().toString();

        return envProvider.getEnvironmentVariable(name);
    }

    /**
     * Children are tried in order: the first condition that holds runs its block and ends the if.
     * An else child runs only when it is reached, that is when no earlier condition held.
     */
    private void interpretIf(MutableAttribute parent, ASTNode node) throws InterpreterException {
        for (int i = 0; i < node.jjtGetNumChildren(); i++) {
            ASTNode child = node.getChild(i);

            switch (child.getId()) {
                case JJTIFCONDITION:
                    boolean processed = interpretIfCondition(parent, child);
                    if (processed)
                        return;
                    break;
                case JJTELSE:
                    interpretElse(parent, child);
                    break;
            }
        }
    }

    private void interpretElse(MutableAttribute parent, ASTNode node)
            throws InterpreterException {
        interpretStatements(parent, node.getChild(0));

    }

    /**
     * There are two forms. With the value "expression", child 0 must evaluate to a Boolean.
     * Otherwise the node value names a variable whose value is compared, by exact string equality,
     * with child 0 evaluated as an attribute value; an undefined variable counts as "", so it
     * matches an empty value. Child 1 holds the branch's statements.
     */
    private boolean interpretIfCondition(MutableAttribute parent, ASTNode node)
            throws InterpreterException {
        String type = (String)node.getValue();
        if (type.equals("expression")) {
            Boolean value = (Boolean) interpretExpression(parent, node.getChild(0));
            if (value) {
                interpretStatements(parent, node.getChild(1));
                return true;
            }

        } else {
            String value = getVariableValue(node, type);
            String actual = interpretAttributeValue(parent, node.getChild(0));
            if (actual.equals(value)) {
                interpretStatements(parent, node.getChild(1));
                return true;
            }
        }
        return false;
    }

    private void interpretUndefine(MutableAttribute parentAttribute, ASTNode node) throws InterpreterException {
        String name = interpretAttributeValue(parentAttribute, node.getChild(0));
        variables.remove(name);
        dump(node, "undefine " + name);
    }

    /**
     * Name and value are both evaluated at define time, so a value that refers to another variable
     * stores that variable's current text.
     */
    private void interpretDefine(MutableAttribute parentAttribute, ASTNode node) throws InterpreterException {
        String name = interpretAttributeValue(parentAttribute, node.getChild(0));
        String value = interpretAttributeValue(parentAttribute, node.getChild(1));
        setVariableValue(name, value);
        dump(node, "define " + name + " " + value);
    }

    /**
     * Yields a number, string or Boolean depending on the node type; an unlisted type gives null,
     * which valueString rejects. An attribute name resolves to the first value of the parent's
     * child with that name, so only attributes added earlier in the same block are found; a
     * missing child, or one with no values, becomes "Cannot find attribute".
     */
    private Object interpretExpression(MutableAttribute parent, ASTNode node) throws InterpreterException {
        Object value = null;
        switch (node.getId()) {
            case JJTNUMBER:
            case JJTSTRING:
                value = node.getValue();
                break;
            case JJTATTRIBUTEVALUE:
                value = interpretAttributeValue(parent, node);
                break;
            case JJTQUOTED:
                value = interpretQuoted(parent, node);
                break;
            case JJTEXPR:
                value = interpretExpression(parent, node.getChild(0));
                break;

            case JJTATTRNAME:
                try {
                    value = parent.getChildByName((String) node.getValue()).getValues().get(0);
                }catch (Exception e){
                    throw new InterpreterException(node, "Cannot find attribute: '" + node.getValue() + "'");
                }
                break;
            case JJTPLUS:
            case JJTMINUS:
            case JJTTIMES:
            case JJTDIVIDE:
            case JJTGT:
            case JJTGE:
            case JJTLT:
            case JJTLE:
            case JJTEQ:
            case JJTNE:
            case JJTOR:
            case JJTAND:
                value = evalBinaryOp(parent, node);
                break;
            case JJTUNARYMINUS:
                value = evalUnaryOp(parent, node);
        }

        return value;
    }

    /**
     * Only Double operands are negated; a numeric string such as "5" is rejected here, although
     * the binary operators would convert it.
     */
    private Object evalUnaryOp(MutableAttribute parentAttribute, ASTNode node) throws InterpreterException {
        Object rtn = "";
        Object operand = interpretExpression(parentAttribute, node.getChild(0));

        switch (node.getId()) {
            case JJTUNARYMINUS:
                if (operand instanceof Double) {
                    rtn = -((Double) operand);
                } else {
                    throw new InterpreterException(node, "unary - only valid for numeric values");
                }
                break;
        }

        return rtn;
    }

    /**
     * Both operands are always evaluated first, so || and && do not short-circuit, and an error in
     * the right operand is raised even when the left one decides the result. Arithmetic and
     * ordering accept Doubles and numeric strings alike, so "2" * 3 gives 6.0, and division
     * follows double rules, so 1/0 gives Infinity.
     */
    private Object evalBinaryOp(MutableAttribute parentAttribute, ASTNode node) throws InterpreterException {
        Object rtn = "";
        Object left = interpretExpression(parentAttribute, node.getChild(0));
        Object right = interpretExpression(parentAttribute, node.getChild(1));

        double[] nums;
        switch (node.getId()) {
            case JJTTIMES:
                nums = toDouble(left, right);
                if (nums != null) {
                    rtn = nums[0] * nums[1];
                } else {
                    throw new InterpreterException(node, "* only valid for numeric values");
                }
                break;
            case JJTDIVIDE:
                nums = toDouble(left, right);
                if (nums != null) {
                    rtn = nums[0] / nums[1];
                } else {
                    throw new InterpreterException(node, "/ only valid for numeric values");
                }
                break;
            case JJTMINUS:
                nums = toDouble(left, right);
                if (nums != null) {
                    rtn = nums[0] - nums[1];
                } else {
                    throw new InterpreterException(node, "- only valid for numeric values");
                }
                break;
            case JJTPLUS:
                nums = toDouble(left, right);
                if (nums != null) {
                    rtn = nums[0] + nums[1];
                } else {
                    // Falls back to concatenation when either side is not numeric: "v" + 1 gives
                    // "v1", since the number is formatted by valueString.
                    rtn = valueString(left) + valueString(right);
                }
                break;
            case JJTGT:
                nums = toDouble(left, right);
                if (nums != null) {
                    rtn = nums[0] > nums[1];
                } else {
                    throw new InterpreterException(node, "> only valid for numeric values");
                }
                break;
            case JJTGE:
                nums = toDouble(left, right);
                if (nums != null) {
                    rtn = nums[0] >= nums[1];
                } else {
                    throw new InterpreterException(node, ">= only valid for numeric values");
                }
                break;
            case JJTLT:
                nums = toDouble(left, right);
                if (nums != null) {
                    rtn = nums[0] < nums[1];
                } else {
                    throw new InterpreterException(node, "< only valid for numeric values");
                }
                break;
            case JJTLE:
                nums = toDouble(left, right);
                if (nums != null) {
                    rtn = nums[0] <= nums[1];
                } else {
                    throw new InterpreterException(node, "<= only valid for numeric values");
                }
                break;
            case JJTEQ:
                // Equality is numeric when both sides convert, so "1.0" equals 1. Otherwise the
                // toString forms are compared, so Boolean true equals the string "true".
                rtn = areEqual(left, right);
                break;
            case JJTNE:
                rtn = !areEqual(left, right);
                break;
            case JJTOR:
                if (bothBoolean(left, right)) {
                    rtn = ((Boolean) left) || ((Boolean) right);
                } else {
                    throw new InterpreterException(node, "|| (or) only valid for boolean values");
                }
                break;
            case JJTAND:
                if (bothBoolean(left, right)) {
                    rtn = ((Boolean) left) && ((Boolean) right);
                } else {
                    throw new InterpreterException(node, "&& (and) only valid for boolean values");
                }
                break;
        }

        return rtn;
    }

    private boolean areEqual(Object left, Object right) {
        double[] nums = toDouble(left, right);
        if (nums != null) {
            return nums[0] == nums[1];
        } else {
            return left.toString().equals(right.toString());
        }
    }

    /**
     * Returns null as soon as either value fails to convert, whatever the exception. Double
     * parsing ignores surrounding whitespace and accepts forms such as "1e3" or "NaN", and
     * Booleans never convert.
     */
    private double[] toDouble(Object left, Object right) {
        double[] rtn = new double[2];
        try {
            rtn[0] = toDouble(left);
            rtn[1] = toDouble(right);
        } catch (Exception e) {
            return null;
        }
        return rtn;
    }

    private double toDouble(Object value) {
        if (value instanceof Double) {
            return (Double) value;
        } else {
            return new Double(value.toString());
        }
    }

    private boolean bothBoolean(Object left, Object right) {
        return (left instanceof Boolean && right instanceof Boolean);
    }

    /**
     * Numbers are formatted with decimalFormat, so 2.0 appears as "2"; a null value, such as one
     * from an unlisted expression node, raises a RuntimeException.
     */
    private String valueString(Object obj) {
        if (obj instanceof Number) {
            return decimalFormat.format(obj);
        } else if (obj == null) {
            throw new RuntimeException("Null object as value!");
        }

        return obj.toString();
    }

    public void setEnvProvider(IEnvironmentProvider envProvider) {
        this.envProvider = envProvider;
    }

    /**
     * This is also the store behind define. interpretTextFile overwrites "ccd" on entering and
     * leaving each file, so a value set for that name here does not last.
     */
    public void setVariableValue(String name, String value) {
        variables.put(name, new Variable(name, value));
    }

    public String getVariableValue(String name) {
        return getVariableValue(null, name);
    }

    /**
     * A missing variable logs a warning such as "Variable X is not defined! parsing: main.cfg:12"
     * and returns "". The file and line are added only when a node is given.
     */
    protected String getVariableValue(ASTNode node, String name) {
        Variable v = variables.get(name);
        if (v == null) {
            StringBuilder warnMsg = new StringBuilder("Variable " + name + " is not defined!");
            if(node != null) {
                warnMsg.append(" parsing: ");
                warnMsg.append(node.getFileName());
                if(node.getToken() != null) {
                    warnMsg.append(":");
                    warnMsg.append(node.getToken().beginLine);
                }
            }
            logger.warning(warnMsg.toString());
            return "";
        }
        return v.getValue();
    }

    /**
     * Base for the String overload of interpretTextFile and for includes; each file with a parent
     * directory replaces it while being read, then restores it.
     */
    public void setWorkingDir(String workingDir) {
        this.currentDir = workingDir;
    }

    /**
     * The new child has one value, read once through getValueAndMarkUsed, so it is already marked
     * used.
     */
    public void setAttributeValue(String name, String value) {
        MutableAttribute childAttribute = new MutableAttribute(rootAttribute, name);
        childAttribute.addValue(value);
        childAttribute.getValueAndMarkUsed();
        rootAttribute.addChild(childAttribute);
    }

    /**
     * Evaluates a standalone expression against an empty parent, so any attribute-name reference
     * fails; every exception is printed and "" is returned instead.
     */
    Object parseExpression(String input) throws InterpreterException {
        MutableAttribute parentAttribute = new MutableAttribute(null, "root");
        Object rtn = "";

        StringReader reader = new StringReader(input);
        ConfigParser configParser = new ConfigParser(reader);
        // start the lexer in the expression state
        configParser.token_source.SwitchTo(IN_EVAL);
        // IN_EVAL is also pushed, so the stack starts in the expression state too.
        configParser.token_source.stateStack.push(IN_EVAL);

        try {
            ASTNode root = configParser.Expression();

            rtn = interpretExpression(parentAttribute, root.getChild(0));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rtn;
    }

    /**
     * Writes "# <absolute path>:<line> << <source line>" for the node's line, followed by result
     * when it is not null.
     */
    private void dump(ASTNode node, String result) {
        // Only a dump file that was opened is written; there is none when it could not be opened
        // or before the first dumped file.
        if (dumpWriter != null) {
            try {
                int lineNumber = node.getToken().beginLine;
                String header = "# " + currentConfigFileContext.getAbsolutePath() + ":" + lineNumber + " << ";
                dumpWriter.println(header + currentConfigFileContext.getLine(lineNumber));
                if (result != null) {
                    dumpWriter.println(result);
                }
            } catch (InterpreterException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each value is followed by one space, so ["a","b"] becomes "a b " and an empty list becomes
     * "".
     */
    private String dumpList(List<String> values) {
        StringBuilder sb = new StringBuilder();
        for (String s : values) {
            sb.append(s);
            sb.append(" ");
        }
        return sb.toString();
    }
}
