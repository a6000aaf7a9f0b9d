package com.nornemex.legacydatasrc.monitoring;

/**
 * This interface is implemented by all supported security mechanisms (e.g. User, HTPasswdUser).
 */
public interface Credential {
  // a default role that applies to all subjects.
  public static final String[] DEFAULT_ROLE = {"*"};

  /**
   * Verify the supplied password as able to provide the user one or more of the roles.
   * @param providedPassword the password provided to check against this user.
   * @return {@code null} is the credentials are not verified, otherwise a array of roles (this could be an empty array).
   * 
   */
  public String[] getRoles(String providedPassword);

}
