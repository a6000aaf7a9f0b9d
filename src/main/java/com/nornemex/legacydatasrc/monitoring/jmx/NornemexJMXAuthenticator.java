package com.nornemex.legacydatasrc.monitoring.jmx;

import com.nornemex.legacydatasrc.monitoring.Users;

import java.security.Principal;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.remote.JMXAuthenticator;
import javax.security.auth.Subject;

/**
 * Class written to authenticate users at the gateway, then
 * to map the user roles to operation/method calls in the 
 * {@link AuthorisationInvocationHandler} class.
 */
@Deprecated
public class NornemexJMXAuthenticator implements JMXAuthenticator
{
  private Users permittedUsers;
  private final Logger logger;

  @Deprecated
  public NornemexJMXAuthenticator(Users permittedUsers, Logger logger)
  {
    this.permittedUsers = permittedUsers;
    this.logger = logger;
  }

  /**
   * If the passed in array is actually a String[] and of length 2,
   * (corresponding to username and password)
   * then we look to the available users we have. If they contain the 
   * login and password pair passed in, we create a Subject, populating
   * it with the user's role. If the users are set to null, then
   * we simply create a new Subject for the "anonymous" user
   * with the default roles
   */
  @Deprecated
  public Subject authenticate(Object credentials)
  {
    if(credentials instanceof String[])
    {
      String[] usernameAndPasswordArray = (String[])credentials;
      if(usernameAndPasswordArray.length == 2)
      {
        String username = usernameAndPasswordArray[0];
        String password = usernameAndPasswordArray[1];

        if(permittedUsers == null)
        {
          logger.log(Level.INFO, "Login disabled, returning default Subject");
          return new Subject(false, 
            merge(new UserPrincipal("anonymous"), RolePrincipal.createDefaultRoleSet()),
                                Collections.EMPTY_SET, Collections.EMPTY_SET);
        }

        String[] roles = permittedUsers.isValid(username, password);
        if(roles != null)
        {
          logger.log(Level.INFO, "Accepting login for user: " + username + " password:********");
          return new Subject(false, merge(new UserPrincipal(username), RolePrincipal.createRoleSet(roles)),
                   Collections.EMPTY_SET, Collections.EMPTY_SET);
        }
          logger.log(Level.INFO, "Rejecting login for user:" + username + " password:********");
        }
      }

    throw new SecurityException("bad credentials - login failed");
  }

  private Set<Principal> merge(UserPrincipal userPrincipal, Set<RolePrincipal> rolePrincipals)
  {
    final Set<Principal> merged = new LinkedHashSet<Principal>(rolePrincipals);
    merged.add(userPrincipal);
    return merged;
  }
}
