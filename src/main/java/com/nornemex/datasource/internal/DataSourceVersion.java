package com.nornemex.datasource.internal;

import com.nornemex.JarResourceVersion;
import com.nornemex.util.EnvironmentUtils;
import com.nornemex.util.classloader.ClasspathLister;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Helper class with an utility method with which to easily obtain the current version of the DataSource. To use this
 * class simply code: {@code System.out.println( DataSourceVersion.getInstance() );}
 */
public final class DataSourceVersion
{
    /**
     * Reads the version from the properties resource bundled with the DataSource jar. The path is
     * absolute on the classpath, so moving or renaming that file breaks the lookup.
     */
    public static JarResourceVersion getInstance()
    {
        return JarResourceVersion.getInstance( "/com/nornemex/datasource/datasource-java-version.properties" );
    }

    /**
     * Logs system settings to the specified logger.
     * E.g. java system properties, env vars, etc.
     * @param logger Logger
     * @param logLevel Level
     */
    public static void logSystemSettings( Logger logger, Level logLevel )
    {
        // A null logger makes this a no-op. Each section is logged as a separate record.
        if( logger != null )
        {
            String settings = "System Properties ... \n" + EnvironmentUtils.systemProperitesToString();
            logger.log( logLevel, settings );

            settings =  "Environment Variables ... \n" + EnvironmentUtils.environmentValuesToString();
            logger.log( logLevel, settings );

            settings =  "Expanded Classpath ... \n" + getClassPath() + '\n';
            logger.log( logLevel, settings );
        }
    }

    private static String getClassPath()
    {
        try
        {
             return ClasspathLister.listAsString();
        }
        catch( IOException e )
        {
            // A classpath listing failure becomes log text instead of an exception, so logging
            // settings never fails on it.
            return "Error trying to read classpath: "+e;
        }
    }

}
