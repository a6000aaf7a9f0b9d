package com.nornemex.management;

/**
 * VersionUtil about version number of this JAR.
 * 
 */
public class CommonJMXVersion
{

    /**
     * The one and only instance.
     */
    private static final CommonJMXVersion instance =
        new CommonJMXVersion();

    /**
     * Singleton constructor.
     */
    private CommonJMXVersion()
    {
    }

    /**
     * Get the one and only instance.
     * 
     * @return The "Version" instance.
     */
    public static CommonJMXVersion getInstance()
    {
        // Created once when the class loads, so every caller gets the same object.
        return instance;
    }

    /**
     * The product's version ID.
     * 
     * @return The version ID.
     */
    public String getVersion()
    {
        // Returns this literal text as it stands; nothing is computed at run time.
        return "@version@";
    }

    /**
     * Get the product name.
     * 
     * @return The product name.
     */
    public String getName()
    {
        return "Common JMX";
    }
    
    /**
     * Get the copyright message.
     * 
     * @return The copyright message.
     */
    public String getCopyright()
    {
        return "@copyright@";
    }
    
    /**
     * Get a human readable build date.
     * 
     * @return The build date.
     */
    public String getBuildDate()
    {
        return "@build.date@";
    }

    /**
     * Get a human readable build time.
     * 
     * @return The build time.
     */
    public String getBuildTime()
    {
        return "@build.time@";
    }
    
    /**
     * Get the number of this build.
     * 
     * @return The build number.
     */
    public String getBuildNumber()
    {
        return "@build.number@";
    }
    
    /**
     * @return The version and build info in text form.
     */
    public String toString()
    {
        // The result is one labelled line per field in a fixed order, joined by newlines, with no
        // trailing newline.
        StringBuffer result = new StringBuffer();

        // Labels are padded to the same width so the values line up in a column.
        result.append("Product        : " + getName());
        result.append("\nVersion        : " + getVersion());
        result.append("\nBuild Date     : " + getBuildDate());
        result.append("\nBuild Time     : " + getBuildTime());
        result.append("\nBuild Number   : " + getBuildNumber());
        result.append("\nCopyright      : " + getCopyright());

        return result.toString();
    }
}
