package com.nornemex.datasource;

import com.nornemex.datasource.internal.DataSourceImpl;

import java.util.logging.Logger;

/**
 * Static entry points only. Each overload rejects null arguments with IllegalArgumentException
 * before anything is built. Note the overloads: a single String is a configuration string, not a
 * file path, and two Strings are file paths.
 */
public final class DataSourceFactory
{
	/**
	 * Not instantiable; use the static methods.
	 */
	private DataSourceFactory()
	{
	}

	/**
	 * Creates a DataSource using the given configuration and fields files.
	 * @param configFile Location of the configuration file (XML or CONF). Must not be <code>null</code>.
	 * @param fieldsFile Location of the fields file. Must not be <code>null</code>.
	 * @return A new instance of a DataSource.
	 * @throws IllegalArgumentException if either path is <code>null</code>.
	 */
	public static DataSource createDataSource(String configFile, String fieldsFile)
	{
		// A null path must not reach DataSourceImpl. It would treat the null as "not given" and
		// silently fall back to the default config or fields location.
		throwIfPathsAreNull(configFile, fieldsFile);

		return new DataSourceImpl(configFile, fieldsFile);
	}

	/**
	 * Creates a DataSource using the given configuration and fields files and a user provided logger.
	 * @param configFile Location of the configuration file (XML or CONF). Must not be <code>null</code>.
	 * @param fieldsFile Location of the fields file. Must not be <code>null</code>.
	 * @param logger The logger to use for all logging. Must not be <code>null</code>.
	 * @return A new instance of a DataSource.
	 * @throws IllegalArgumentException if any argument is <code>null</code>.
	 */
	public static DataSource createDataSource(String configFile, String fieldsFile, Logger logger)
	{
		throwIfPathsAreNull(configFile, fieldsFile);
		// Rejected here because DataSourceImpl takes a null logger as a request for the overload
		// without one.
		throwIfNull(logger, "Logger cannot be null");
		return new DataSourceImpl(configFile, fieldsFile, logger);
	}	
	
	/**
	 * Creates a DataSource instance using the provided command line arguments. 
	 * 
	 * The recognised command line arguments are as follows
	 * 
	 * "-f" / "--config-file"  "filename": Config file.
	 * "-e" / "--fields-file"  "filename": Location of the fields file.
	 * "-n"  "name": Application name.
	 * "-r"  "directory": Working directory.
	 * "--config-base-location" "directory": Base location for configuration.
	 * "--get-config-value" "key": A configuration value to extract.
	 * "--get-config-macro" "key": A configuration value to extract, supporting configuration expressions.
	 * 
	 * All parameters are optional. If no config file is given, "conf/DataSource.xml" and
	 * "conf/Fields.xml" are used when "conf/DataSource.xml" exists, otherwise "datasource.conf".
	 * 
	 * example:
	 * 
	 * 		-f myapp_local.conf -r ../workspace/DataSource/bin -e MyAppFields.conf
	 * 
	 * @param args list of command line arguments.
	 * @return A new instance of a DataSource.
	 */	
	public static DataSource createDataSource(String[] args)
	{
		// An empty array is accepted and yields all defaults; only a null array is refused.
		throwIfNull(args, "Arguments cannot be null");
		return new DataSourceImpl(args);		
	}
	
	/**
	 * Creates a DataSource instance using the provided command line arguments and a user
	 * provided logger. The arguments are the same as for {@link #createDataSource(String[])}.
	 * 
	 * @param args list of command line arguments.
	 * @param logger A user provided Logger instance. 
	 * @return A new instance of a DataSource.
	 */
	public static DataSource createDataSource(String[] args, Logger logger)
	{
		throwIfNull(args, "Arguments cannot be null");
		throwIfNull(logger, "Logger cannot be null");
		
		return new DataSourceImpl(args, logger);		
	}
	
	/**
	 * Creates a DataSource instance using the provided configuration string. It must conform
	 * to the same standards as found in datasource.conf. Each section and Parameter within
	 * this config should have a line break appended to them.
	 * <br/ >E.g <pre>
	 * [BLOCK] ID-BLOCK  
	 *    Logger = logHandlers
	 * 
	 * [RTTP-BLOCK] ID-BLOCK 
	 *    Port = 7877
	 *    NamespaceAbbreviation= /equity
	 *        </pre>
	 * 
	 * Section names and Parameters are case sensitive within this string.
	 * @param configurationString A string containing the desired config settings.
	 * @return A new instance of a DataSource.
	 */	
	public static DataSource createDataSource(String configurationString)
	{
		throwIfNull(configurationString, "Configuration cannot be null");
		return new DataSourceImpl(configurationString);
	}
	
	/**
	 * Creates a DataSource instance using the provided configuration string, and a user provided logger.
	 * The configuration string is the same as for {@link #createDataSource(String)}.
	 * @param configurationString A string containing the desired config settings.
	 * @param logger A user provided Logger instance. 
	 * @return A new instance of a DataSource.
	 */	
	public static DataSource createDataSource(String configurationString, Logger logger)
	{
		throwIfNull(configurationString, "Configuration cannot be null");
		throwIfNull(logger, "Logger cannot be null");
		return new DataSourceImpl(configurationString, logger);
	}

	/**
	 * The config path is checked first, so when both are null the message names the configuration
	 * file.
	 */
	private static void throwIfPathsAreNull(String configFile, String fieldsFile)
	{
		throwIfNull(configFile, "Configuration file path cannot be null");
		throwIfNull(fieldsFile, "Fields file path cannot be null");
	}

	private static void throwIfNull(Object object, String message)
	{
		if (object == null)
		{
			throw new IllegalArgumentException(message);
		}
	}

	/**
	 * Only constructs the DataSource; start is not called here. Any exception is reduced to its
	 * message on standard output.
	 */
	public static void main(String[] args)
	{
		try
		{
			createDataSource(args);
		}
		catch (Exception e)
		{
			System.out.println(e.getMessage());
		}
	}
}
