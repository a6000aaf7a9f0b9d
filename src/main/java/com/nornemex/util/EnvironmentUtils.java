package com.nornemex.util;

import java.util.Map;
import java.util.TreeMap;

/**
 * Writes the system properties and the environment variables as text, for the log.
 */
public final class EnvironmentUtils
{
    private static final String MASK = "*****";

    private EnvironmentUtils()
    {
    }

    /**
     * @return the system properties, one sorted {@code key=value} line each
     */
    public static String systemProperitesToString()
    {
        Map<String, String> properties = new TreeMap<String, String>();
        for( String name : System.getProperties().stringPropertyNames() )
        {
            properties.put( name, System.getProperty( name ) );
        }
        return toString( properties );
    }

    /**
     * @return the environment variables, one sorted {@code key=value} line each
     */
    public static String environmentValuesToString()
    {
        return toString( new TreeMap<String, String>( System.getenv() ) );
    }

    private static String toString( Map<String, String> values )
    {
        StringBuilder result = new StringBuilder();
        for( Map.Entry<String, String> entry : values.entrySet() )
        {
            // a value whose name speaks of a password is not written to the log
            boolean secret = entry.getKey().toLowerCase().contains( "password" );
            result.append( entry.getKey() ).append( '=' ).append( secret ? MASK : entry.getValue() ).append( '\n' );
        }
        return result.toString();
    }
}
