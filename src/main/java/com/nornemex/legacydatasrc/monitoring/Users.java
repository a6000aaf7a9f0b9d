package com.nornemex.legacydatasrc.monitoring;

import java.util.HashMap;
import java.util.Map;

/**
 * This class contains a list of users authenticated with at least password (Credential).
 */
public class Users {
  /**
   * The map that links each user's username with its credentials.
   */
  private Map<String, Credential> credentials = new HashMap<>();

  /**
   * Adds a new user to the list.
   * @param username the Username.
   * @param credential The credential (password) linked to this user.
   */
  public void addUser(String username, Credential credential) {
    // A second credential under the same username replaces the first.
    credentials.put(username, credential);
  }

  /**
   * Adds a new user to the list.
   * @param user is the user to add.
   */
  public void addUser(User user) {
    credentials.put(user.getUsername(), user);
  }

  /**
   * Verify if this (username, password) pair is valid.
   * @param username the username, can be null.
   * @param password the password.
   * @return null if not valid or the roles associated with the user if valid.
   */
  public String[] isValid(String username, String password) {
    // HashMap accepts a null key, so a null username is rejected before lookup and can never match
    // an entry.
    if (username == null) {
      return null;
    }

    Credential credential = credentials.get(username);
    // An unknown username returns null, just as a wrong password does, so callers can't tell the
    // two apart.
    if (credential == null) {
      return null;
    } else {
      return credential.getRoles(password);
    }
  }
}
