package com.nornemex.legacydatasrc.mapping.object;

import java.util.ArrayList;
import java.util.List;

/**
 * Manages a set of {@link Pattern}s and applies the matching {@link Pattern} to a name.
 */
@Deprecated
public class PatternManager {
  /**
   * The list of registered patterns.
   */
  private final List<Pattern> patterns = new ArrayList<Pattern>();
  /**
   * The list of registered reverse patterns.
   */
  private final List<Pattern> reversePatterns = new ArrayList<Pattern>();

  /**
   * Maps a name to a pattern.
   * @param name the name to map.
   * @return the mapped name if a pattern applies, the same name otherwise.
   */
  @Deprecated
  public String mapName(String name) {
    // Patterns are tried in the order they were added, and the first that matches wins.
    return map(patterns, name); 
  }

  /**
   * Maps a name from a pattern.
   * @param name the name to map.
   * @return the mapped name if a pattern applies, the same name otherwise.
   */
  @Deprecated
  public String reverseMapName(String name) {
    // The reverse list is kept in step with the forward list, so reverse lookups try patterns in
    // the same order.
    return map(reversePatterns, name); 
  }


  /**
   * Maps a name using the provided list of patterns.
   * @param patterns the list of patterns containing the pattern to apply.
   * @param name the name to map.
   * @return the mapped name if a pattern applies, the same name otherwise.
   */
  private String map(List<Pattern> patterns, String name) {
    // An earlier pattern that matches a name hides any later pattern that would also match it.
    for (Pattern pattern : patterns) {
      String result = pattern.map(name);
      if (result != null) {
        return result;
      }
    }
    // This is reached when no pattern matches, including when none are registered, so the name is
    // passed through unchanged.
    return name;
  }

  /**
   * Add the specified pattern to the list of managed patterns.
   * @param pattern the pattern to add.
   */
  @Deprecated
  public final void addPattern(Pattern pattern) {
    patterns.add(pattern);
    // The reverse pattern is built with in and out swapped, at the same position as its forward
    // pattern.
    reversePatterns.add(new Pattern(pattern.getOut(), pattern.getIn()));
  }
}
