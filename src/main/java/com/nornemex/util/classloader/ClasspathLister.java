package com.nornemex.util.classloader;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/**
 * Lists the classpath of this JVM, including the jars that the manifests of its jars add through
 * {@code Class-Path}.
 */
public final class ClasspathLister
{
    private ClasspathLister()
    {
    }

    /**
     * @return the classpath entries, one a line, in the order they are searched
     * @throws IOException if a jar on the classpath cannot be read
     */
    public static String listAsString() throws IOException
    {
        Set<String> entries = new LinkedHashSet<String>();
        for( String entry : System.getProperty( "java.class.path", "" ).split( File.pathSeparator ) )
        {
            if( !entry.isEmpty() )
            {
                add( new File( entry ), entries );
            }
        }
        return String.join( "\n", entries );
    }

    private static void add( File file, Set<String> entries ) throws IOException
    {
        if( !entries.add( file.getPath() ) || !file.isFile() || !file.getName().endsWith( ".jar" ) )
        {
            return;
        }
        try( JarFile jar = new JarFile( file ) )
        {
            Manifest manifest = jar.getManifest();
            String classPath = manifest == null ? null : manifest.getMainAttributes().getValue( Attributes.Name.CLASS_PATH );
            if( classPath == null )
            {
                return;
            }
            // Class-Path holds URLs relative to the jar
            URI base = file.getAbsoluteFile().getParentFile().toURI();
            for( String reference : classPath.trim().split( "\\s+" ) )
            {
                URI uri = base.resolve( reference );
                if( "file".equals( uri.getScheme() ) )
                {
                    add( new File( uri ), entries );
                }
            }
        }
    }
}
