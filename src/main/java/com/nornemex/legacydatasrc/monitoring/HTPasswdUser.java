package com.nornemex.legacydatasrc.monitoring;

import com.nornemex.legacydatasrc.util.HTPasswd;

/**
 * HTPasswdUser is a Credential which is stored as an hashed password in HTPassword format.
 *
 */
public class HTPasswdUser extends User {

  /**
   * Constructs a HTPasswdUser with a given username, htpasswd and roles.
   * @param username The username of the HTPasswd user.
   * @param HTPasswdString The hashed password associated with this user.
   * @param roles The roles available to this user if presents the correct hashed password.
   */
  public HTPasswdUser(String username, String HTPasswdString, String[] roles) {
    super(username, HTPasswdString, roles);
  }

  @Override
  public String[] getRoles(String providedPassword) {
    // The stored value is in htpasswd format, so the provided password is checked through HTPasswd
    // rather than compared as a string.
    if (HTPasswd.isValid(providedPassword, password)) {
      return roles;
    }
    // Null means the password was not verified, as Credential.getRoles requires.
    return null;
  }

}
