package com.nornemex.legacydatasrc.monitoring.jmx;

import com.nornemex.legacydatasrc.monitoring.Credential;

import java.io.Serializable;
import java.security.Principal;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A role of a logged-in JMX user. Roles are equal when their names are.
 */
public class RolePrincipal implements Principal, Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The role that is allowed every operation.
     */
    public static final RolePrincipal WILDCARD_ROLE = new RolePrincipal("*");

    private final String name;

    /**
     * @param name the role name
     */
    public RolePrincipal(String name) {
        this.name = name;
    }

    /**
     * @param roles the role names
     * @return one principal per name; an empty set for an empty array
     */
    public static Set<RolePrincipal> createRoleSet(String[] roles) {
        Set<RolePrincipal> result = new LinkedHashSet<RolePrincipal>();
        for (String role : roles) {
            result.add(new RolePrincipal(role));
        }
        return result;
    }

    /**
     * @return the set of the {@link Credential#DEFAULT_ROLE}
     */
    public static Set<RolePrincipal> createDefaultRoleSet() {
        return createRoleSet(Credential.DEFAULT_ROLE);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof RolePrincipal && name.equals(((RolePrincipal) other).name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return "RolePrincipal: " + name;
    }
}
