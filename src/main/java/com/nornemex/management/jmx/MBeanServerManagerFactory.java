package com.nornemex.management.jmx;

import java.util.logging.Logger;

import javax.management.MBeanServer;

public class MBeanServerManagerFactory
{

    /**
     * Creates a MBeanServerManager instance 
     * @param mBeanServer the standard jmx mbean server used to manage mbeans;
     *            if null all operations are no ops
     * @param mBeanKeyPrefix
     * @param aLogger
     * @return if a MBeanServer is provided the normal implementation is used, otherwise a no op
     */
    public static MBeanServerManager newInstance(MBeanServer mBeanServer,
        String mBeanKeyPrefix, Logger aLogger)
    {
        // A null server selects the no-op implementation, so callers need no null checks. The
        // prefix and logger are only passed on when a server is given.
        return mBeanServer != null ? new MBeanServerManagerImpl(mBeanServer, mBeanKeyPrefix, aLogger)
            : new MBeanServerManagerNullImpl();
    }

}
