package com.nornemex.legacydatasrc.mapping.object;

/**
 * Maps a name with a {@link Pattern}.
 */
@Deprecated
interface PatternMapper {

  /**
   * Maps a name with the given pattern.
   * @param name the name to map.
   * @param pattern the pattern to apply.
   * @return the mapped name, or null if the pattern does not apply to the name.
   */
  @Deprecated
  String mapPattern(String name, Pattern pattern);
}
