package com.nornemex.legacydatasrc.monitoring.jmx;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.management.ObjectName;

/**
 * Works out which roles may call a method on an MBean. Results are cached per ObjectName, so raw
 * mapping changes made after the first lookup of a name are not seen.
 */
public class RoleMapping {

    private final Map<String, Map<String, String[]>> methodRoleMapping;
    private final Map<String, String[]> objectDefaultRoles;
    private final Set<RolePrincipal> globalDefaultRoles;
    private final ConcurrentMap<ObjectName, MethodRoleHolder> methodRoleCache =
            new ConcurrentHashMap<ObjectName, MethodRoleHolder>();
    private final ConcurrentMap<ObjectName, RoleHolder> objectDefaultRolesCache =
        new ConcurrentHashMap<ObjectName, RoleHolder>();

    static final Set<RolePrincipal> ALLOW_ALL_ROLES = Collections.emptySet();
    public static final Map ALLOW_ALL_METHODS = Collections.emptyMap();
    public static final String[] GLOBAL_ALLOW_ALL_METHODS = new String[0];

    /**
     * Map across method names
     * Key is method name
     * Value is String [] . If null then it is allow all
     */
    public RoleMapping(Map<String, Map<String, String[]>> methodRoleMapping, String[] globalDefaultRoles, Map<String, String[]> objectDefaultRoles) {
        // A null argument becomes an empty map or set. Lookups then find nothing and every check
        // ends at the allow-all fallbacks.
        this.methodRoleMapping = methodRoleMapping != null ? methodRoleMapping : ALLOW_ALL_METHODS;
        this.globalDefaultRoles = globalDefaultRoles != null ? RolePrincipal.createRoleSet(globalDefaultRoles) : ALLOW_ALL_ROLES;
        this.objectDefaultRoles = objectDefaultRoles != null ? objectDefaultRoles : ALLOW_ALL_METHODS;
    }

    Set<RolePrincipal> getSecurityRoles(ObjectName objectName, String methodName) {

        if (objectName == null || methodName == null) {
            return ALLOW_ALL_ROLES;
        }

        MethodRoleHolder methodRoleHolder = methodRoleCache.get(objectName);
        // After putIfAbsent, get returns whichever holder won the race. All threads then share one
        // holder, and its roles are calculated only once.
        while (methodRoleHolder == null) {
            methodRoleCache.putIfAbsent(objectName, new MethodRoleHolder(objectName));
            methodRoleHolder = methodRoleCache.get(objectName);
        }

        return methodRoleHolder.getRoles(methodName);
    }

    /**
     * @param objectName Must not be null
     */
    private Set<RolePrincipal> getDefaultRole(ObjectName objectName) {
        RoleHolder roleHolder = objectDefaultRolesCache.get(objectName);
        // Same pattern as the method cache: one shared RoleHolder per ObjectName.
        while (roleHolder == null) {
            objectDefaultRolesCache.putIfAbsent(objectName, new RoleHolder(objectName));
            roleHolder = objectDefaultRolesCache.get(objectName);
        }
        return roleHolder.getRoles();
    }


    /**
     * Lookup order runs from most to least specific. Example for "com.nornemex:type=Foo": the exact
     * name, then "com.nornemex:", then ".nornemex:type=Foo", then ".nornemex:", and finally the global
     * defaults.
     */
    Set<RolePrincipal> calculateObjectRoleFromRawData(ObjectName objectName) {
        String name = objectName.toString();
        String[] roles = null;

        roles = objectDefaultRoles.get(name);

        if (roles == null) {
            roles = objectDefaultRoles.get(getNameEndingWithWildCard(objectName));
        }

        // The two leading-wildcard keys cut the name at its first '.', so they are only tried when
        // the domain itself has one.
        boolean possibleDomainWildcard = objectName.getDomain().indexOf('.') != -1;

        if (roles == null && possibleDomainWildcard) {
            roles = objectDefaultRoles.get(getNameStartingWithWildCard(objectName));
        }

        if (roles == null && possibleDomainWildcard) {
            roles = objectDefaultRoles.get(getNameStartingAndEndingWithWildCard(objectName));
        }


        if (roles == null) {
            return globalDefaultRoles;
        }

        return RolePrincipal.createRoleSet(roles);
    }

    Map<String, Set<RolePrincipal>> calculateRoleMappingsFromRawData(ObjectName objectName) {
        Map<String, String[]> exactMatch = null;
        Map<String, String[]> startsWithWildcard = null;
        Map<String, String[]> endsWithWildcard = null;
        Map<String, String[]> startsAndEndsWithWildcard = null;

        // String representation carries no other information than that gathered by exposing the domain & the rest
        exactMatch = methodRoleMapping.get(objectName.toString());
        // The ending wildcard is the domain plus ':', which matches every object in that domain.
        endsWithWildcard = methodRoleMapping.get(getNameEndingWithWildCard(objectName));
        if (objectName.getDomain().indexOf('.') != -1) {
            startsWithWildcard = methodRoleMapping.get(getNameStartingWithWildCard(objectName));
            startsAndEndsWithWildcard = methodRoleMapping.get(getNameStartingAndEndingWithWildCard(objectName));
        }


        if (exactMatch == null && startsWithWildcard == null && endsWithWildcard == null && startsAndEndsWithWildcard == null) {
            // no method role mapping for this object, callers fall back to the default roles
            return null;
        }

        // later maps override earlier ones; a null role array removes the method entry
        return merge(startsAndEndsWithWildcard, endsWithWildcard, startsWithWildcard, exactMatch);
    }

    /**
     * @param toMerge Not null; null entries are skipped
     * @return Mapping method names to roles.
     */
    private Map<String, Set<RolePrincipal>> merge(Map<String, String[]>... toMerge) {
        return merge(new HashMap<String, Set<RolePrincipal>>(), Arrays.asList(toMerge));
    }

    private Map<String, Set<RolePrincipal>> merge(Map<String, Set<RolePrincipal>> start, List<Map<String, String[]>> toMerge) {
        if (toMerge.size() == 0) {
            return start;
        }

        Map<String, String[]> head = toMerge.get(0);
        if (head != null) {
            for (Map.Entry<String, String[]> toAdd : head.entrySet()) {
                String[] roles = toAdd.getValue();
                // A removed method has no entry in the cache, so MethodRoleHolder falls back to
                // the object's default roles for it.
                if (roles == null) {
                    start.remove(toAdd.getKey());
                } else {
                    start.put(toAdd.getKey(), RolePrincipal.createRoleSet(roles));
                }
            }
        }

        // Recursion depth equals the number of maps, four from calculateRoleMappingsFromRawData.
        return merge(start, toMerge.subList(1, toMerge.size()));
    }

    /**
     * Should not be called with an invalid ObjectName
     */
    String getDomainQualifier(ObjectName objectName) {
        // Returns everything after the first ':'. Example: "a.b:type=X" gives "type=X".
        return objectName.toString().substring(objectName.toString().indexOf(':') + 1);
    }

    /**
     * Should not be called with an invalid ObjectName
     */
    String getNameStartingWithWildCard(ObjectName objectName) {
        String fullName = objectName.toString();
        // Callers only use this when the domain contains a '.'. With no '.' in the name, indexOf
        // returns -1 and substring throws.
        return fullName.substring(fullName.indexOf('.'));
    }

    /**
     * Should not be called with an invalid ObjectName
     */
    String getNameEndingWithWildCard(ObjectName objectName) {
        return getFullDomainFromObjectName(objectName);
    }

    /**
     * Should not be called with an invalid ObjectName
     */
    String getFullDomainFromObjectName(ObjectName objectName) {
        return objectName.getDomain() + ":";
    }

    /**
     * Should not be called with an invalid ObjectName
     */
    String getNameStartingAndEndingWithWildCard(ObjectName objectName) {
        String nameStartingWithWildcard = getNameStartingWithWildCard(objectName);
        // Keeps the text up to and including ':'. Example: ".nornemex:type=Foo" gives ".nornemex:".
        return nameStartingWithWildcard.substring(0, nameStartingWithWildcard.indexOf(':') + 1);
    }


    class RoleHolder {
        /** Volatile, so a thread that sees it set without the lock also sees the cache. */
        private volatile boolean initialised = false;
        private Set<RolePrincipal> cache;
        private final ObjectName objectName;
        private Lock lock = new ReentrantLock();

        private RoleHolder(ObjectName objectName) {
            this.objectName = objectName;
        }

        /**
         * The first check is made without the lock. getRolesInternal checks again under the lock,
         * so only one thread runs the calculation.
         */
        Set<RolePrincipal> getRoles() {
            if (initialised) {
                return getRolesFromCache();
            } else {
                return getRolesInternal();
            }
        }

        /** can be called many times concurrently */
        private Set<RolePrincipal> getRolesInternal() {
            lock.lock();
            try {
                if (!initialised) {
                    /** now we hold the lock */
                    this.cache = calculateObjectRoleFromRawData(objectName);
                    initialised = true;
                }
            } finally {
                lock.unlock();
            }
            return getRolesFromCache();
        }

        /** reads the cached roles, falling back to the global default roles */
        private Set<RolePrincipal> getRolesFromCache() {
            if (cache == null) {
                return globalDefaultRoles;
            }

            return cache;
        }
    }


    class MethodRoleHolder {
        /** Volatile, as in RoleHolder. */
        private volatile boolean initialised = false;
        private Map<String, Set<RolePrincipal>> cache;
        private final ObjectName objectName;
        private Lock lock = new ReentrantLock();


        private MethodRoleHolder(ObjectName objectName) {
            this.objectName = objectName;
        }

        Set<RolePrincipal> getRoles(String methodName) {
            if (initialised) {
                return getRolesFromCache(methodName);
            } else {
                return getRolesInternal(methodName);
            }
        }

        /** can be called many times concurrently */
        private Set<RolePrincipal> getRolesInternal(String methodName) {
            lock.lock();
            try {
                if (!initialised) { // now we hold the lock
                    // A null result means no method mapping matched this object, so every method
                    // uses the object's default roles.
                    this.cache = calculateRoleMappingsFromRawData(objectName);
                    initialised = true;
                }
            } finally {
                lock.unlock();
            }
            return getRolesFromCache(methodName);
        }

        /** reads the cached method roles, falling back to the object's default roles */
        private Set<RolePrincipal> getRolesFromCache(String methodName) {
            if (cache == null) {
                return getRoleFallback(objectName);
            }
            // Methods missing from the mapping use the object default roles, which themselves fall
            // back to the global defaults.
            Set<RolePrincipal> roles = cache.get(methodName);
            if (roles != null) {
                return roles;
            } else {
                return getRoleFallback(objectName);
            }
        }

        Set<RolePrincipal> getRoleFallback(ObjectName objectName) {
            return RoleMapping.this.getDefaultRole(objectName);
        }
    }
}
