/*
 * Builds the same publisher configuration three ways through DataSourceFactory: from a config file
 * plus a fields file, from command line style arguments, and from one string holding both. It
 * checks that each result gets the fields table and the one accepted peer, and that every overload
 * rejects a null argument.
 */
package com.nornemex.datasource;

import static org.junit.jupiter.api.Assertions.assertAll;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.nornemex.legacydatasrc.LegacyPair;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DataSourceFactoryTest {

	@TempDir
	Path dir;

	@Test
	void buildsFromFilesArgumentsAndAConfigurationString() throws Exception {
		String config = DataSourcePair.publisherConfig(LegacyPair.freePort());
		// Files.writeString returns the written path, and its string form is handed to the
		// factory.
		String conf = Files.writeString(dir.resolve("ds.conf"), config).toString();
		String fields = Files.writeString(dir.resolve("fields.conf"), DataSourcePair.FIELDS).toString();

		DataSource fromFiles = DataSourceFactory.createDataSource(conf, fields);
		// -f names the config file, -e the fields file, -n the application name and -r a
		// directory; the test expects log-dir to expand under that directory, to dir + /var.
		DataSource fromArguments = DataSourceFactory.createDataSource(
				new String[] { "-f", conf, "-e", fields, "-n", "forms", "-r", dir.toString() });
		// Plain concatenation works because both parts are made of newline-terminated lines.
		DataSource fromString = DataSourceFactory.createDataSource(config + DataSourcePair.FIELDS);
		for (DataSource dataSource : List.of(fromFiles, fromArguments, fromString)) {
			assertEquals(25, dataSource.getFieldManager().getFieldByName("ASK").getNumber());
			// The one peer is the acceptedPeer(2) entry that publisherConfig always adds.
			assertEquals(1, dataSource.getPeersInOrder().size());
			// Each DataSource is stopped before the remaining assertions, which only read its
			// configuration and options.
			dataSource.stop();
		}
		assertEquals("forms", fromArguments.getConfiguration().getAppName());
		assertEquals(dir + "/var", fromArguments.getConfiguration().getStringValueExpanded("log-dir"));
		// This returns the -n argument, so the null default is never used.
		assertEquals("forms", fromArguments.getCommandOption(null, "n"));
	}

	@Test
	void rejectsNullArguments() {
		Logger logger = Logger.getAnonymousLogger();
		// assertAll runs every case and reports all failures, not only the first.
		assertAll(
				() -> assertThrows(IllegalArgumentException.class, () -> DataSourceFactory.createDataSource(null, "f")),
				() -> assertThrows(IllegalArgumentException.class, () -> DataSourceFactory.createDataSource("c", (String) null)),
				() -> assertThrows(IllegalArgumentException.class, () -> DataSourceFactory.createDataSource("c", "f", null)),
				() -> assertThrows(IllegalArgumentException.class, () -> DataSourceFactory.createDataSource((String[]) null)),
				() -> assertThrows(IllegalArgumentException.class, () -> DataSourceFactory.createDataSource(new String[0], null)),
				() -> assertThrows(IllegalArgumentException.class, () -> DataSourceFactory.createDataSource((String) null)),
				() -> assertThrows(IllegalArgumentException.class, () -> DataSourceFactory.createDataSource((String) null, logger)));
	}
}
