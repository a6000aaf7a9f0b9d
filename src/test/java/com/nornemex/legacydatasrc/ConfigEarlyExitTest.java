package com.nornemex.legacydatasrc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.lang.ProcessBuilder.Redirect;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The options that print a configuration value and the configuration dump each end the JVM, so
 * each runs in a JVM of its own, started on {@link #main}.
 */
class ConfigEarlyExitTest
{
    @TempDir
    Path dir;

    /**
     * Builds a LegacyDataSource from the file args[0], with the option args[1] set to args[2] if
     * given. It exits with 3 if the construction returns.
     */
    public static void main(String[] args) throws Exception
    {
        Map<String, Object> options = new HashMap<String, Object>();
        if (args.length > 1)
        {
            options.put(args[1], args[2]);
        }
        new LegacyDataSource(args[0], options);
        System.exit(3);
    }

    private String run(Map<String, String> environment, String... options) throws Exception
    {
        Path config = Files.writeString(dir.resolve("ds.conf"),
                "define greeting hello-%a\ndatasrc-name demo-%a\ndatasrc-port 1\nevent-log /dev/null\ndatasrc-pkt-log /dev/null\n");
        ProcessBuilder builder = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "-cp", System.getProperty("java.class.path"), ConfigEarlyExitTest.class.getName(), config.toString());
        builder.command().addAll(List.of(options));
        builder.environment().putAll(environment);
        Process process = builder.redirectError(Redirect.DISCARD).start();
        String output = new String(process.getInputStream().readAllBytes());
        assertEquals(0, process.waitFor(), output);
        return output;
    }

    @Test
    void aConfigOptionOrVariableIsPrintedAndTheJvmExits() throws Exception
    {
        assertEquals("demo-datasource\n", run(Map.of(), LegacyDataSource.CONFIG_OPTION_TO_RETURN, "datasrc-name"));
        assertEquals("hello-datasource\n", run(Map.of(), LegacyDataSource.CONFIG_VARIABLE_TO_RETURN, "greeting"));
    }

    @Test
    void aCompleteDumpWritesTheInterpretedFileAndTheJvmExitsAsItDoesWithOneVariableAlone() throws Exception
    {
        Path dumps = Files.createDirectory(dir.resolve("dumps"));
        run(Map.of("DSDK_CONFIG_DUMP", "complete", "DSDK_CONFIG_DUMP_DIR", dumps.toString()));
        List<String> dump = Files.readAllLines(dumps.resolve("ds.conf"));
        String source = "# " + dir.resolve("ds.conf") + ":";
        assertEquals(List.of(source + "1 << define greeting hello-%a", "define greeting hello-%a",
                             source + "2 << datasrc-name demo-%a", "datasrc-name demo-%a "), dump.subList(0, 4));

        // one variable alone still ends the JVM, with a warning and no dump
        assertEquals("Invalid Dump options: DSDK_CONFIG_DUMP=complete, DSDK_CONFIG_DUMP_DIR=null\n",
                     run(Map.of("DSDK_CONFIG_DUMP", "complete")));
    }
}
