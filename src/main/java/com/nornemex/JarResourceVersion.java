package com.nornemex;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The version and build information of a jar, read from a properties resource in it with the keys
 * {@code name}, {@code version}, {@code build.number}, {@code build.date}, {@code build.time} and
 * {@code copyright}. A missing resource or key reads as {@value #UNKNOWN}.
 */
public class JarResourceVersion
{
    private static final String UNKNOWN = "unknown";

    private static final Map<String, JarResourceVersion> instances = new ConcurrentHashMap<String, JarResourceVersion>();

    private final Properties properties = new Properties();

    private JarResourceVersion( String classpathResource )
    {
        try( InputStream in = JarResourceVersion.class.getResourceAsStream( classpathResource ) )
        {
            if( in != null )
            {
                properties.load( in );
            }
        }
        catch( IOException e )
        {
            // the values read as unknown
        }
    }

    /**
     * @param classpathResource the absolute classpath path of the properties resource
     * @return the version read from that resource, read once per path
     */
    public static JarResourceVersion getInstance( String classpathResource )
    {
        return instances.computeIfAbsent( classpathResource, JarResourceVersion::new );
    }

    private String get( String key )
    {
        return properties.getProperty( key, UNKNOWN );
    }

    /** @return the product name */
    public String getName()
    {
        return get( "name" );
    }

    /** @return the version */
    public String getVersion()
    {
        return get( "version" );
    }

    /** @return the build number */
    public String getBuildNumber()
    {
        return get( "build.number" );
    }

    /** @return the build date, in the form dd-MMM-yyyy */
    public String getBuildDate()
    {
        return get( "build.date" );
    }

    /** @return the build time, in the form HH:mm */
    public String getBuildTime()
    {
        return get( "build.time" );
    }

    /** @return the copyright message */
    public String getCopyright()
    {
        return get( "copyright" );
    }

    /**
     * @return one labelled line for each value
     */
    @Override
    public String toString()
    {
        return String.format( "Product        : %s%nVersion        : %s%nBuild Date     : %s%nBuild Time     : %s%nBuild Number   : %s%nCopyright      : %s",
                              getName(), getVersion(), getBuildDate(), getBuildTime(), getBuildNumber(), getCopyright() );
    }
}
