package com.nornemex.datasrc.monitoring.jmx;

import com.nornemex.management.jmx.JMXBean;
import com.nornemex.management.jmx.MBeanServerManagerFactory;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.MBeanServer;

/**
 * Registers the extra MBeans named in the system property {@value #MBEANS_PROPERTY}: a comma-separated
 * list of class names, each with a public no-argument constructor. A class annotated {@link JMXBean} is
 * registered through the management framework under its key; any other class as a standard MBean, which
 * gives its own name through {@link javax.management.MBeanRegistration}.
 */
public final class MBeanLoader
{
    /**
     * The system property that names the MBean classes.
     */
    public static final String MBEANS_PROPERTY = "nornemex.jmx.mbeans";

    private static final Logger logger = Logger.getLogger(MBeanLoader.class.getName());

    private MBeanLoader()
    {
    }

    /**
     * Registers the configured MBeans. A bean that cannot be created or registered is logged and left out.
     *
     * @param mBeanServer the server to register them with
     */
    public static void loadConfiguredBeans(MBeanServer mBeanServer)
    {
        String classNames = System.getProperty(MBEANS_PROPERTY);
        if (classNames == null)
        {
            return;
        }
        for (String className : classNames.split(","))
        {
            className = className.trim();
            if (className.isEmpty())
            {
                continue;
            }
            try
            {
                Object bean = Class.forName(className).getConstructor().newInstance();
                if (bean.getClass().isAnnotationPresent(JMXBean.class))
                {
                    MBeanServerManagerFactory.newInstance(mBeanServer, null, logger).registerMBean(bean);
                }
                else
                {
                    mBeanServer.registerMBean(bean, null);
                }
            }
            catch (Exception e)
            {
                logger.log(Level.WARNING, "Unable to register the MBean " + className, e);
            }
        }
    }
}
