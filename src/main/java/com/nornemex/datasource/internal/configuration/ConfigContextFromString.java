/*
 * Holds configuration text that is already in memory, so the interpreter can read it through the
 * same context as a file. With no file behind it, line, parent directory and name lookups all
 * return empty strings.
 */
package com.nornemex.datasource.internal.configuration;

import com.nornemex.datasource.internal.parser.InterpreterException;

public class ConfigContextFromString implements ConfigFileContext {

  private String configText;

  public ConfigContextFromString(String configText) {
    this.configText = configText;
  }

  @Override
  public String readText() throws InterpreterException {
    return configText;
  }

  @Override
  public String getLine(int line) throws InterpreterException {
    // Any line number, even one out of range, gives empty text and never throws, unlike the file
    // context.
    return "";
  }

  @Override
  public String getParentDir() throws InterpreterException {
    return "";
  }

  @Override
  public String getSimpleName() throws InterpreterException {
    return "";
  }

  @Override
  public String getAbsolutePath() throws InterpreterException {
    return "configuration from string";

  }

}
