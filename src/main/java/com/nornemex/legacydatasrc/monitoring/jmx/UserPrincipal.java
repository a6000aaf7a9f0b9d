package com.nornemex.legacydatasrc.monitoring.jmx;

import javax.management.remote.JMXPrincipal;

/**
 * The user that a JMX client logged in as.
 */
public class UserPrincipal extends JMXPrincipal {
    private static final long serialVersionUID = 1L;

    /**
     * @param name the username
     */
    public UserPrincipal(String name) {
        super(name);
    }
}
