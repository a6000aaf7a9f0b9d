package com.nornemex.datasource.internal;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads command line switches. Names are stored without their leading dashes, so "-f" is found
 * as "f" and "--config-file" as "config-file". A switch takes the next argument as its value
 * unless that argument starts with "-". Quotes around a value are kept.
 */
public class ArgumentParser
{
	private final Map<String, String> options = new HashMap<>();

	/**
	 * No arguments: every lookup returns its default.
	 */
	public ArgumentParser()
	{
		this(new String[0]);
	}

	public ArgumentParser(String[] args)
	{
		for (int i = 0; i < args.length; i++)
		{
			if (args[i].startsWith("-"))
			{
				String value = null;
				if (i + 1 < args.length && !args[i + 1].startsWith("-"))
				{
					value = args[i + 1];
				}
				options.put(args[i].replaceFirst("^-+", ""), value);
			}
		}
	}

	/**
	 * @param defaultValue returned when none of the names is given with a value.
	 * @param names switch names without dashes, tried in order.
	 * @return the value of the first name given with a value, otherwise the default.
	 */
	public String getConfigOption(String defaultValue, String... names)
	{
		for (String name : names)
		{
			String value = options.get(name);
			if (value != null)
			{
				return value;
			}
		}
		return defaultValue;
	}
}
