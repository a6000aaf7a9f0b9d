package com.nornemex.datasource;

/**
 * Use this class for creating a DataSource in the main() method of a Nornemex Platform Blade for example.
 * 
 */
public class DataSourceFactory {

	/**
	 * Stub that always fails, explaining how to replace this stub library with the real DataSource for Java jar.
	 * 
	 * @param args Typically the command line variables passed to the main() method.
	 * @return Never returns normally.
	 * @throws RuntimeException always, with the setup instructions as its message.
	 */
	public static DataSource createDataSource(final String[] args) {
		// The leading blank lines push the numbered steps below the exception's class name when
		// the message is printed in a stack trace.
		StringBuilder sb = new StringBuilder(
				"\n\n" +
				"From tag 2.0 onwards this project becomes a Nornemex DataSource Adapter, which requires the DataSource for Java library." +
				"\n\n" +
				"To keep the project working, you need to do four things:" +
				"\n\n" +
				"1) Delete the library GuiceExampleProject/Blade/DataSource/lib/stub-datasource-java.jar." +
				"\n" +
				"2) Acquire a copy of the DataSource for Java jar. This project was created with version 6.0.4." +
				"\n" +
				"3) Put the DataSource for Java jar in GuiceExampleProject/Blade/DataSource/lib and add it to your build path." +
				"\n" +
				"4) Run the project as a Nornemex Platform Blade using the Nornemex Integration Suite." +
				"\n");
		// Thrown on every call before any DataSource exists, so a caller's main() stops here
		// instead of receiving null.
		throw new RuntimeException(sb.toString());
	}

}
