package com.nornemex.legacydatasrc.mapping.object;

/**
 * A mapping from one form of a name to another. The text of <code>in</code> up to its first '%'
 * is the prefix a name must start with; the rest of the name takes the place of the first
 * placeholder ("%s" or "%1") in <code>out</code>. For example, in "/I/%s" and out "/E/%s" map
 * "/I/X" to "/E/X".
 */
@Deprecated
public class Pattern {
  private static final PatternMapper MAPPER = new PrefixPatternMapper();

  private final String in;
  private final String out;
  private final String prefix;

  /**
   * Creates a pattern.
   * @param in the form of the names to map.
   * @param out the form the mapped names take.
   */
  @Deprecated
  public Pattern(String in, String out) {
    this.in = in;
    this.out = out;
    int placeholder = in.indexOf('%');
    this.prefix = placeholder < 0 ? in : in.substring(0, placeholder);
  }

  /**
   * @return the form of the names to map.
   */
  @Deprecated
  public String getIn() {
    return in;
  }

  /**
   * @return the form the mapped names take.
   */
  @Deprecated
  public String getOut() {
    return out;
  }

  /**
   * Maps a name with this pattern.
   * @param name the name to map.
   * @return the mapped name, or null if the name does not start with the prefix.
   */
  @Deprecated
  public String map(String name) {
    return MAPPER.mapPattern(name, this);
  }

  String prefix() {
    return prefix;
  }

  String pattern() {
    return out;
  }

  /**
   * Puts <code>arg</code> in place of a placeholder of <code>fmt</code>: the index-th "%s"
   * (0 is the first), or "%n" where n is index + 1.
   * @return the formatted text, or fmt itself if it has no such placeholder.
   */
  static String sprintf(String fmt, int index, String arg) {
    int count = 0;
    for (int i = fmt.indexOf('%'); i >= 0 && i + 1 < fmt.length(); i = fmt.indexOf('%', i + 1)) {
      char c = fmt.charAt(i + 1);
      if (c == 's' ? count++ == index : c == (char) ('1' + index)) {
        return fmt.substring(0, i) + arg + fmt.substring(i + 2);
      }
    }
    return fmt;
  }
}
