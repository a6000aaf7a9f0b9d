package com.nornemex.legacydatasrc.monitoring.jmx.mbeans;

import com.nornemex.datasource.internal.DataSourceVersion;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;
import javax.management.MBeanNotificationInfo;

/**
 * Provides build information about the data source library.
 *
 * @deprecated Not intended for public usage.
 */
@Deprecated
public class DataSourceMBean extends SimpleDynamicMBean {
	
    private static final String BUILD_NUMBER = "datasrc-build-number";
    private static final String BUILD_TIME = "datasrc-build-time";
    private static final String BUILD_VERSION = "datasrc-version";

    /**
     * Initialize a new <code>DataSourceMBean</code> instance.
     */
    @Deprecated
    public DataSourceMBean() {
        // Three read-only attributes. Their names must match the branches in getValue.
        MBeanAttributeInfo[] attributes = new MBeanAttributeInfo[]{new MBeanAttributeInfo(BUILD_NUMBER, String.class.getName(),
                "DS4J Build Number",
                true, // isReadable
                false, // isWritable
                false), // isIs
                new MBeanAttributeInfo(BUILD_TIME, Date.class.getName(),
                        "DS4J Build Time",
                        true, // isReadable
                        false, // isWritable
                        false), // isIs
                new MBeanAttributeInfo(BUILD_VERSION, String.class.getName(),
                        "DS4J Library Version",
                        true, // isReadable
                        false, // isWritable
                        false)}; // isIs

        // A single notification type, built by the superclass helper, for attribute changes.
        MBeanNotificationInfo[] notifications = new MBeanNotificationInfo[1];
        notifications[0] = createAttributeChangeNotificationInfo();
        // No constructors or operations are exposed, only attributes.
        this.setMBeanInfo(new MBeanInfo(this.getClass().getName(), "DataSource information MBean", attributes, null, null, notifications));
    }

    /**
     * Get the value of a specific <code>MBeanAttributeInfo</code> by name.
     *
     * @deprecated Not intended for public usage.
     * @see com.nornemex.legacydatasrc.monitoring.jmx.mbeans.SimpleDynamicMBean#getValue(java.lang.String)
     */
    @Override
    @Deprecated
    public Object getValue(String attributeName) {
        // Unknown attribute names give null. A null attributeName throws NullPointerException at
        // the first equals call.
        Object result = null;

        if (attributeName.equals(BUILD_NUMBER)) {
            result = DataSourceVersion.getInstance().getBuildNumber();
        } else if (attributeName.equals(BUILD_TIME)) {
            result = createBuildTimeStamp();
        } else if (attributeName.equals(BUILD_VERSION)) {
            result = DataSourceVersion.getInstance().getVersion();
        }

        return result;
    }

    /**
     * @deprecated Not intended for public usage.
     */
    @Deprecated
    public static Date createBuildTimeStamp() {
        String dateString = DataSourceVersion.getInstance().getBuildDate();
        String timeString = DataSourceVersion.getInstance().getBuildTime();
        // The date and time are joined with one space to match the pattern "dd-MMM-yyyy HH:mm". A
        // null part becomes the text "null", so the parse fails and the epoch is returned.
        return parseVersionDateString(dateString + " " + timeString);
    }

    /**
     * @deprecated Not intended for public usage.
     */
    @Deprecated
    public static Date parseVersionDateString(String toParse) {
        // The epoch, Date(0), is returned for null or unparseable input.
        Date result = new Date(0);
        if (toParse != null) {
            // SimpleDateFormat keeps mutable state, so a new one is built per call. MMM is read
            // as the English month names the build writes, whatever the default locale.
            DateFormat format = new SimpleDateFormat("dd-MMM-yyyy HH:mm", Locale.ENGLISH);

            try {
                result = format.parse(toParse);
            } catch (ParseException e) {
                // unparseable dates fall back to the epoch
            }
        }
        return result;
    }
}
