package com.nornemex.legacydatasrc.monitoring;

/**
 * A user whose password is held as plain text.
 */
public class User implements Credential {
  private final String username;

  /**
   * The stored password; subclasses may hold it in another form.
   */
  protected final String password;

  /**
   * The roles given to the user once the password is verified.
   */
  protected final String[] roles;

  /**
   * @param username the username
   * @param password the password
   * @param roles the roles of the user, null for {@link Credential#DEFAULT_ROLE}
   */
  public User(String username, String password, String[] roles) {
    this.username = username;
    this.password = password;
    this.roles = roles != null ? roles : DEFAULT_ROLE;
  }

  /**
   * @return the username
   */
  public String getUsername() {
    return username;
  }

  @Override
  public String[] getRoles(String providedPassword) {
    if (password != null && password.equals(providedPassword)) {
      return roles;
    }
    return null;
  }
}
