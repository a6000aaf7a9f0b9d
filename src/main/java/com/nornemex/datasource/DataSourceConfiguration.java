package com.nornemex.datasource;

import java.util.List;

/**
 * Every scalar type has two lookups. The one-argument form throws when the key is missing, and the
 * two-argument form returns the given default instead. The Expanded variants first resolve
 * references to other configuration options and then behave like their plain counterparts. The
 * array lookups split a comma separated value and trim each element. None of them takes a default,
 * so a missing key always throws. getAppName may return null. DataSourceImpl obtains this object
 * from its internal data source, so its contents come from whichever configuration file or string
 * that source was built from.
 */
public interface DataSourceConfiguration
{
	/**
	 * Attempts to lookup a boolean value. If a value is not found an
	 * exception is thrown.
	 * @param key identifier of a value.
	 * @return the value or an exception if not found.
	 */
	public boolean getBooleanValue(String key);
	/**
	 * Attempts to lookup a boolean value. If a value is not found the default 
	 * is returned.
	 * @param key identifier of a value.
	 * @param defaultValue The defaultValue to return 
	 * @return the value or the default value.
	 */
	public boolean getBooleanValue(String key, boolean defaultValue);

	/**
	 * Attempts to lookup an integer value. If a value is not found an
	 * exception is thrown.
	 * @param key identifier of a value.
	 * @return the value or an exception if not found.
	 */
	public int getIntValue(String key);

	/**
	 * Attempts to lookup an integer value. If a value is not found the default 
	 * is returned.
	 * @param key identifier of a value.
	 * @return the value or the default value.
	 */
	public int getIntValue(String key, int defaultValue);
	/**
	 * Attempts to lookup a double value. If a value is not found an
	 * exception is thrown.
	 * @param key identifier of a value.
	 * @return the value or an exception if not found.
	 */
	public double getDoubleValue(String key);
	/**
	 * Attempts to lookup a double value. If a value is not found the default 
	 * is returned.
	 * @param key identifier of a value.
	 * @return the value or the default value.
	 */
	public double getDoubleValue(String key, double defaultValue);
	/**
	 * Attempts to lookup a string value. If a value is not found an
	 * exception is thrown.
	 * @param key identifier of a value.
	 * @return the value or an exception if not found.
	 */
	public String getStringValue(String key);
	/**
	 * Attempts to lookup a string value. If a value is not found the default 
	 * is returned.
	 * @param key identifier of a value.
	 * @return the value or the default value.
	 */
	public String getStringValue(String key, String defaultValue);
	
	/**
	 * Attempts to find the value of a config option, first treating the string as an 
	 * expression referencing other Configuration Options and then 
	 * operating in the same way as {@link #getStringValue(String)}. 
	 * If a value is not found an exception is thrown.
	 * @param key The identifier of a value.
	 * @return The value or an exception if not found.
	 */
	public String getStringValueExpanded(String key);
	
	/**
	 * Attempts to lookup a string value, first treating the value string as an 
	 * expression referencing other Configuration Options and then 
	 * operating in the same way as {@link #getStringValue(String, String)} 
	 * If a value is not found the default is returned.
	 * @param key identifier of a value.
	 * @param defaultValue the value to return if the config option is not found. 
	 * @return the value or the default value.
	 */
	public String getStringValueExpanded(String key, String defaultValue);
		
	/**
	 * Attempts to lookup an array of string values. If a value is not found an
	 * exception is thrown. Arrays can be specified in the config file using a 
	 * comma separated list which will be trimmed of whitespace.
	 * @param key identifier of a value.
	 * @return the array of string values or an exception if not found.
	 */
	public List<String> getStringArrayValue(String key);
	
	/**
	 * Attempts to lookup an array of string values, first treating the value string as an 
	 * expression referencing other Configuration Options and then 
	 * operating in the same way as {@link #getStringArrayValue(String)}.
	 * If a value is not found an exception is thrown. 
	 * @param key identifier of a value.
	 * @return the array of string values or an exception if not found.
	 */
	public List<String> getStringArrayValueExpanded(String key);
	
	/**
	 * Attempts to lookup an array of boolean values. If a value is not found an
	 * exception is thrown. Arrays can be specified in the config file using a 
	 * comma separated list which will be trimmed of whitespace.
	 * @param key identifier of a value.
	 * @return the array of boolean values or an exception if not found.
	 */
	public List<Boolean> getBooleanArrayValue(String key);
	/**
	 * Attempts to lookup an array of integer values. If a value is not found an
	 * exception is thrown. Arrays can be specified in the config file using a 
	 * comma separated list which will be trimmed of whitespace.
	 * @param key identifier of a value.
	 * @return the array of integer values or an exception if not found.
	 */
	public List<Integer> getIntegerArrayValue(String key);
	/**
	 * Attempts to lookup an array of double values. If a value is not found an
	 * exception is thrown. Arrays can be specified in the config file using a 
	 * comma separated list which will be trimmed of whitespace.
	 * @param key identifier of a value.
	 * @return the array of double values or an exception if not found.
	 */
	public List<Double> getDoubleArrayValue(String key);

	/**
	 * Prints the whole configuration as a pretty string.
	 * Useful for debugging or writing the configuration to a log file.
	 * @return A pretty printed string of the contents of the configuration.
	 */
	public String toPrettyString(StringBuilder builder, String indent);
	
	/**
	 * Application Name, returns null if none was specified.
	 */
	public String getAppName();
}
