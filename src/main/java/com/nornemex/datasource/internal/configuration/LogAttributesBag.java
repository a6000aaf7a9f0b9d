package com.nornemex.datasource.internal.configuration;

/**
 * Provides a bag of attributes for configuring logging <p> The reason for using a bag is that it unifies the default values for unspecified attributes at a single point
 */
public class LogAttributesBag {
  private String level;
  private String maxSize;
  /**
   * All attributes are kept as raw strings; nothing here parses or validates them.
   */
  private String cycleTime;
  private String cyclePeriod;
  private String rotateLogOnStartup;
  private String useParentHandlers;
  /**
   * Consulted for any attribute left null or empty on this bag. The lookup is only one level deep:
   * the defaults bag's own defaultValues are never read.
   */
  private LogAttributesBag defaultValues;
  private String cycleSuffix;
  private String cycleOffset;

  /**
   * @param defaultValues A bag containing the default values that are returned for any attribute that is not explicitly set on this bag
   */
  public LogAttributesBag(LogAttributesBag defaultValues) {
    // Every getter dereferences defaultValues, so a bag built with null can serve only as a
    // defaults source; its own getters would throw NullPointerException.
    this.defaultValues = defaultValues;
  }

  /**
   * Creates a bag whose default values are all unset
   */
  public LogAttributesBag() {
    // An empty defaults bag, so any attribute left unset comes back as null.
    defaultValues = new LogAttributesBag(null);
  }

  /**
   * @return the level
   */
  public String getLevel() {
    return getOrDefault(level, defaultValues.level);
  }

  /**
   * @param level the level to set
   */
  public void setLevel(String level) {
    this.level = level;
  }

  /**
   * @return the maxSize
   */
  public String getMaxSize() {
    return getOrDefault(maxSize, defaultValues.maxSize);
  }

  /**
   * @param maxSize the maxSize to set
   */
  public void setMaxSize(String maxSize) {
    this.maxSize = maxSize;
  }

  /**
   * @return the cycleTime
   */
  public String getCycleTime() {
    return getOrDefault(cycleTime, defaultValues.cycleTime);
  }

  /**
   * @param cycleTime the cycleTime to set
   */
  public void setCycleTime(String cycleTime) {
    this.cycleTime = cycleTime;
  }

  /**
   * @return the cyclePeriod
   */
  public String getCyclePeriod() {
    return getOrDefault(cyclePeriod, defaultValues.cyclePeriod);
  }

  /**
   * @param cyclePeriod the cyclePeriod to set
   */
  public void setCyclePeriod(String cyclePeriod) {
    this.cyclePeriod = cyclePeriod;
  }

  /**
   * @return the rotateLogOnStartup
   */
  public String getRotateLogOnStartup() {
    return getOrDefault(rotateLogOnStartup, defaultValues.rotateLogOnStartup);
  }

  /**
   * @param rotateLogOnStartup the rotateLogOnStartup to set
   */
  public void setRotateLogOnStartup(String rotateLogOnStartup) {
    this.rotateLogOnStartup = rotateLogOnStartup;
  }

  /**
   * @return the useParentHandlers
   */
  public String getUseParentHandlers() {
    return getOrDefault(useParentHandlers, defaultValues.useParentHandlers);
  }

  /**
   * @param useParentHandlers the useParentHandlers to set
   */
  public void setUseParentHandlers(String useParentHandlers) {
    this.useParentHandlers = useParentHandlers;
  }

  /**
   * @param localValue the value on this bag
   * @param defaultValue the value on the bag containing the default values
   * @return the local value or the default if local is null or empty
   */
  private String getOrDefault(String localValue, String defaultValue) {
    // An empty string counts as unset, so setting "" cannot override a default. For example, a
    // local "" with a default of "INFO" returns "INFO", and a local null with a default of null
    // returns null.
    if (localValue == null || localValue.isEmpty()) {
      return defaultValue;
    } else {
      return localValue;
    }
  }

  /**
   * Sets prefix or suffix which should be used for rolled over log files for example <log>.yyyy-mm-dd* indicates that files should be written to something like
   * <log>.2000-12-31 and <log2>*.yyyy-mm-dd indicates that files should be written to something like <log2>2000-12-31
   *
   * @param cycleSuffix text indicating the format for rolled over log files
   */
  public void setCycleSuffix(String cycleSuffix) {
    this.cycleSuffix = cycleSuffix;
  }

  /**
   * Retrieves prefix or suffix which should be used for rolled over log files for example <log>.yyyy-mm-dd* indicates that files should be written to something like
   * <log>.2000-12-31 and <log2>*.yyyy-mm-dd indicates that files should be written to something like <log2>2000-12-31
   *
   * @return text indicating the format for rolled over log files
   */
  public String getCycleSuffix() {
    return getOrDefault(cycleSuffix, defaultValues.cycleSuffix);
  }

  /**
   * Sets delay time for log rotation
   *
   * @param cycleOffset text indicating number of seconds to delay after calendar based log rotation * i.e. value of 15 if log file rolling on hourly basis will mean
   *          that rotation is done at 15 seconds past every hour, 02:00:15 04:00:15 15 means 15 seconds
   */
  public void setCycleOffset(String cycleOffset) {
    this.cycleOffset = cycleOffset;
  }

  /**
   * Retrieves delay time for log rotation
   *
   * @return text indicating number of seconds to delay after calendar based log rotation * i.e. value of 15 if log file rolling on hourly basis will mean that
   *         rotation is done at 15 seconds past every hour, 02:00:15 04:00:15 15 means 15 seconds
   */
  public String getCycleOffset() {
    return getOrDefault(cycleOffset, defaultValues.cycleOffset);
  }

}
