package com.nornemex.legacydatasrc.monitoring.jmx;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.security.AccessControlContext;
import java.security.AccessController;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.remote.MBeanServerForwarder;
import javax.security.auth.Subject;

/**
 * Java dynamic proxy class within which we detect impending
 * MBeanServer operations, verify the user has permission to invoke
 * the method on the MBean before passing the operation to real MBeanServer
 */
public class AuthorisationInvocationHandler implements InvocationHandler
{
  private MBeanServer mbs;
  private final RoleMapping operationRoleMapping;
  private final Logger logger;

  /**
   * Returns an instance of MBeanServerForwarder which can now
   * be used to expose the proxied MBeanServer out over a
   * JMXConnectorServer
   */
  public static MBeanServerForwarder newProxyInstance(RoleMapping operationRoleMapping, Logger logger) {
    final Class<?>[] interfaces = { MBeanServerForwarder.class };

    final Object proxy = Proxy.newProxyInstance(MBeanServerForwarder.class.getClassLoader(),
                                                interfaces,
                                                new AuthorisationInvocationHandler(operationRoleMapping, logger));
    return MBeanServerForwarder.class.cast(proxy);
  }

  /**
   * Object name indicating a permission which allows any role to 
   * carry out any operation
   */
  public static final ObjectName UNIVERSAL_PERMISSION = createUniversalPermissionObjectName();

  private static ObjectName createUniversalPermissionObjectName()
  {
    try
    {
      return new ObjectName("SERVERTYPE:Server Type=default");
    }
    catch(MalformedObjectNameException e)
    {
      return null;
    }
  }

  public static final String MASKED_STRING = "*****";

  // Used to store attribute value and its appropriate masked value
  // we hold a map of one, but we could extend to contain more if required
  private static Map<Class<?>, Object> maskValues = new HashMap<Class<?>, Object>(); 
  static
  {
    maskValues.put(String.class, MASKED_STRING);
    
  }

  AuthorisationInvocationHandler(RoleMapping operationRoleMapping, Logger logger)
  {
    this.operationRoleMapping = operationRoleMapping;
    this.logger = logger;
  }

  /**
   * Implementation of InvocationHandler invoke method.
   * This method will check if the execution user has permission to use 
   * the method passed, and if so will execute it.
   * If not, a security error will be raised.
   * If no security role mappings have been configured any method used will 
   * pass control to the underlying class
   */
  public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
  {
    String methodName = method.getName();

    // Always allow getting the MBeanServer instance.
    if(methodName.equals("getMBeanServer"))
    {
      return mbs;
    }

    // While not typical we allow initialisation of MBeanServer
    if(methodName.equals("setMBeanServer"))
    {
      if(args[0] == null)
      {
        throw new IllegalArgumentException("Null MBeanServer");
      }
      if(mbs != null)
      {
        throw new IllegalArgumentException("MBeanServer object already initialized");
      }
      mbs = (MBeanServer) args[0];
      return null;
    }

    Subject subject = getSubject();
    if(subject != null)
    {
      if(methodName.equals("invoke"))
      {
        final ObjectName objectName = (ObjectName)args[0];
        if(!isPermitted(subject, getSecurityRoles(operationRoleMapping, objectName, (String)args[1]))) {
          return logAndThrow(args, subject);
        }
      }

      if(methodName.equals("setAttribute"))
      {
        // Fail all access at this stage.
        logAndThrow(args, subject);
      }

      if(methodName.equals("setAttributes"))
      {
        // Deny all invocations whereby a list of attributes is passed
        logAndThrow(args, subject);
      }

      if(methodName.equals("createMBean") || methodName.equals("registerMBean") || methodName.equals("instantiate"))
      {
        // MBeans are only created and registered by the server itself
        return logAndThrowForMethod(methodName, args, subject);
      }
    }

    try
    {
      return method.invoke(mbs, args);
    }
    catch(InvocationTargetException e)
    {
      // the client is to see the MBeanServer's own exception, not an UndeclaredThrowableException
      throw e.getCause();
    }
  }

  private Object logAndThrow(Object[] args, Subject subject)
  {
    String errorMsg = "Access denied to user: " + getUser(subject) +
                      " for operation: " + args[1] +
                      " on object:" + args[0];
    logger.log(Level.WARNING, errorMsg);
    throw new SecurityException(errorMsg);
  }

  private Object logAndThrowForMethod(String methodName, Object[] args, Subject subject)
  {
    String errorMsg = "Access denied to user: " + getUser(subject) +
                      " for method: " + methodName +
                      " on object:" + (args != null && args.length > 0 ? args[0] : null);
    logger.log(Level.WARNING, errorMsg);
    throw new SecurityException(errorMsg);
  }

  /**
   * Helper method. Retrieves the subject associated 
   * with the current thread's AccessControlContext
   */
  Subject getSubject()
  {
    final AccessControlContext acc = AccessController.getContext();
    return Subject.getSubject(acc);
  }

  private String getUser(Subject subject)
  {
    final Set<UserPrincipal> userPrincipals = subject.getPrincipals(UserPrincipal.class);
    if(userPrincipals.size() != 1)
    {
      return "anonymous";
    }
    else
    {
      return userPrincipals.iterator().next().getName();
    }
  }

  private boolean isPermitted(Subject subject, Set<RolePrincipal> permittedRoles)
  {
    if(permittedRoles == null || permittedRoles.size() == 0)
    {
      return true;
    }
    final Set<RolePrincipal> rolePrincipals = subject.getPrincipals(RolePrincipal.class);
    for(RolePrincipal rolePrincipal : rolePrincipals)
    {
      if(rolePrincipal.equals(RolePrincipal.WILDCARD_ROLE) || permittedRoles.contains(rolePrincipal))
      {
        return true;
      }
    }
    return false;
  }

  private Set<RolePrincipal> getSecurityRoles(RoleMapping roleMapping, ObjectName objectName, String operationName)
  {
    if(objectName.equals(UNIVERSAL_PERMISSION))
    {
      return RoleMapping.ALLOW_ALL_ROLES;
    }
    else
    {
      return roleMapping.getSecurityRoles(objectName, operationName);
    }
  }

  /**
   * Registers the masked value used for attributes of the given class
   */
  @SuppressWarnings("unchecked")
  public void registerMaskValue(Class clazz, Object value)
  {
    maskValues.put(clazz, value);
  }
}
