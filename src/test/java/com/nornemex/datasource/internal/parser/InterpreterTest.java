/*
 * Tests Interpreter by writing configuration text into a JUnit temporary directory, interpreting
 * it through a ConfigContextFromFile, and walking the returned MutableAttribute tree by
 * slash-separated child names. setUp gives every test the variables host, os and application, plus
 * an etc/fields.conf holding two add-field lines that the include tests pull in. The cases cover
 * substitution and quoting, ENV and EVAL expressions, if/elseif/else branches, list blocks,
 * includes from a file or from a working directory, a dump directory that cannot be used, and
 * error messages that carry the file name and line.
 */
package com.nornemex.datasource.internal.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nornemex.datasource.internal.configuration.ConfigContextFromFile;
import com.nornemex.datasource.internal.configuration.ConfigContextFromString;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Pattern;
import java.util.logging.Logger;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class InterpreterTest {
    @TempDir
    Path dir;
    private Interpreter interpreter;

    @BeforeEach
    void setUp() throws Exception {
        interpreter = new Interpreter(Logger.getLogger(InterpreterTest.class.getName()));
        // The conditions in interpretsTheLanguage are checked against these values: hostname
        // myhost holds, os none fails against linux-gnu, and application app1 selects the elseif
        // branch.
        interpreter.setVariableValue("host", "myhost");
        interpreter.setVariableValue("os", "linux-gnu");
        interpreter.setVariableValue("application", "app1");
        Files.createDirectories(dir.resolve("etc"));
        // The tests write include-file fields.conf by bare name and still get these entries, so
        // the file is found in the etc directory below the configuration directory.
        Files.writeString(dir.resolve("etc/fields.conf"), "add-field BID 22\nadd-field ASK 25\n");
    }

    /**
     * Writes the text to dir/name and interprets it from there; the cast relies on the interpreter
     * returning a MutableAttribute as the root.
     */
    private MutableAttribute interpret(String name, String text) throws Exception {
        Files.writeString(dir.resolve(name), text);
        return (MutableAttribute) interpreter.interpretTextFile(new ConfigContextFromFile(name, dir.toString()));
    }

    /**
     * Descends one child per path segment, so "peerList/peer_0/port" goes from the root to
     * peerList, then to peer_0, then to port, and returns the values of that last node.
     */
    private static List<String> values(MutableAttribute parent, String path) {
        for (String name : path.split("/")) {
            parent = parent.getChildByName(name);
        }
        return parent.getValues();
    }

    @Test
    void interpretsTheLanguage() throws Exception {
        MutableAttribute root = interpret("main.conf", String.join("\n",
                "# sample",
                "define base demo",
                "name ${base}-x \"q ${base}\" 'lit ${base}' # trailing comment",
                "env ${ENV:PATH} x${ENV:NO_SUCH_VARIABLE_FOR_THIS_TEST}y",
                "calc ${EVAL:10 - 4} ${EVAL:7 / 2} ${EVAL:1 + 2 * 3} ${EVAL:-(2 - 5)} ${EVAL:'a' + 1}",
                "if hostname myhost",
                "  where host",
                "endif",
                "if os none",
                "  branch if",
                "elseif application app1",
                "  branch elseif",
                "else",
                "  branch else",
                "endif",
                "if ${EVAL:2 * 3} >= 6 && 'a' != 'b' || (1 < 0)",
                "  cmp yes",
                "else",
                "  cmp no",
                "endif",
                "add-peer",
                "  remote-id 2",
                "  port ${EVAL:25000 + remote-id}",
                "end-peer",
                "add-peer",
                "  remote-id 3",
                "end-peer",
                "include-file fields.conf"));

        // ${base} is substituted both unquoted and inside double quotes, single quotes keep the
        // text literally, and the trailing # comment adds no value.
        assertEquals(List.of("demo-x", "q demo", "lit ${base}"), values(root, "name"));
        // An environment variable that is not set expands to nothing, so x${ENV:...}y yields "xy".
        assertEquals(List.of(System.getenv("PATH"), "xy"), values(root, "env"));
        // 7 / 2 gives 3.5, so division is not integer division; 1 + 2 * 3 gives 7, so * binds
        // tighter than +; -(2 - 5) gives 3; and 'a' + 1 concatenates to a1.
        assertEquals(List.of("6", "3.5", "7", "3", "a1"), values(root, "calc"));
        assertEquals(List.of("host"), values(root, "where"));
        assertEquals(List.of("elseif"), values(root, "branch"));
        // 6 >= 6 and 'a' != 'b' both hold, so the && side is already true and the condition picks
        // the yes branch.
        assertEquals(List.of("yes"), values(root, "cmp"));
        // Inside the first add-peer block, remote-id names the sibling attribute, so the port is
        // 25000 + 2 = 25002; the peers are numbered from peer_0.
        assertEquals(List.of("25002"), values(root, "peerList/peer_0/port"));
        assertEquals(List.of("3"), values(root, "peerList/peer_1/remote-id"));
        assertEquals(List.of("BID", "22"), values(root, "fieldList/field_1"));
        assertEquals(List.of("ASK", "25"), values(root, "fieldList/field_2"));
    }

    @Test
    void configStringIncludesFromWorkingDir() throws Exception {
        // A ConfigContextFromString has no file location, so include-file resolves against the
        // working directory set here.
        interpreter.setWorkingDir(dir.toString());
        MutableAttribute root = (MutableAttribute) interpreter.interpretTextFile(
                new ConfigContextFromString("include-file fields.conf"));
        assertEquals(List.of("ASK", "25"), values(root, "fieldList/field_2"));
    }

    @Test
    void includedListEntriesJoinTheListAndAreFoundByName() throws Exception {
        MutableAttribute root = interpret("main.conf", "add-field LAST 6\ninclude-file fields.conf\n");
        // ASK is still field_2 here, as in interpretsTheLanguage, even though LAST comes ahead of
        // it in the three-entry list, so the lookup goes by name and not by position.
        assertEquals(3, root.getChildByName("fieldList").getChildren().size());
        assertEquals(List.of("ASK", "25"), values(root, "fieldList/field_2"));
    }

    @Test
    void aDumpFileThatCannotBeOpenedLeavesTheConfigurationAsWithoutDumping() throws Exception {
        // The dump directory does not exist, so the dump file cannot be opened; the interpreted
        // values must still match a run without dumping.
        interpreter.setDumpDir(dir.resolve("no-such-dir").toFile());
        assertEquals(List.of("1"), values(interpret("main.conf", "define v 1\na ${v}\n"), "a"));
    }

    @Test
    void reportsErrorsWithFileAndLine() throws Exception {
        String[][] cases = {
                {"a 1\nendif\n", "bad\\.conf:.*line 2,"},
                {"add-peer\n  a 1\nend-log\n", "bad\\.conf:.*line 3,"},
                {"a 1\nb ${EVAL:'x' - 1}\n", "- only valid for numeric values on line 2"},
        };
        for (String[] c : cases) {
            String message = assertThrows(InterpreterException.class, () -> interpret("bad.conf", c[0])).getMessage();
            // DOTALL lets .* run across line breaks in a multi-line message, and find accepts a
            // match anywhere in it.
            assertTrue(Pattern.compile(c[1], Pattern.DOTALL).matcher(message).find(), message);
        }
    }
}
