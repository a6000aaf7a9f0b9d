package com.nornemex.legacydatasrc.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import org.apache.commons.codec.digest.Crypt;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.codec.digest.Md5Crypt;

/**
 * Verifies a password against a hash in one of the forms that Apache htpasswd writes: {@code $apr1$}
 * (MD5, the default), {@code {SHA}}, the crypt forms {@code $1$}, {@code $5$} and {@code $6$}, and
 * 13-character DES crypt. Other forms, bcrypt among them, never verify.
 */
public final class HTPasswd {
  private static final String APR1_PREFIX = "$apr1$";
  private static final String SHA_PREFIX = "{SHA}";

  private HTPasswd() {
  }

  /**
   * @param providedPassword the password to check
   * @param storedHash the hash in htpasswd form
   * @return true if the password gives the stored hash
   */
  public static boolean isValid(String providedPassword, String storedHash) {
    if (providedPassword == null || storedHash == null) {
      return false;
    }
    String computed;
    try {
      if (storedHash.startsWith(APR1_PREFIX)) {
        computed = Md5Crypt.apr1Crypt(providedPassword, storedHash);
      } else if (storedHash.startsWith(SHA_PREFIX)) {
        computed = SHA_PREFIX + Base64.getEncoder().encodeToString(DigestUtils.sha1(providedPassword.getBytes(StandardCharsets.UTF_8)));
      } else {
        computed = Crypt.crypt(providedPassword, storedHash);
      }
    } catch (IllegalArgumentException e) {
      // the salt is not one of the supported forms
      return false;
    }
    return MessageDigest.isEqual(computed.getBytes(StandardCharsets.UTF_8), storedHash.getBytes(StandardCharsets.UTF_8));
  }
}
