/*
 * Maps a name by checking it against a pattern's prefix and formatting the rest of the name into
 * the pattern, returning null on no match.
 */
package com.nornemex.legacydatasrc.mapping.object;

/**
 * Maps a name using the pattern whose prefix matches it.
 */
@Deprecated
class PrefixPatternMapper implements PatternMapper {

  @Override
  @Deprecated
  public String mapPattern(String name, Pattern pattern) {
    // This check keeps substring from throwing: with prefix "ab" and name "a", null is returned.
    if (name.length() >= pattern.prefix().length()) {
      String namePrefix = name.substring(0, pattern.prefix().length());
      if (namePrefix.equals(pattern.prefix())) {
        return Pattern.sprintf(pattern.pattern(), 0, name.substring(pattern.prefix().length()));
      }
    }
    return null;
  }
}
