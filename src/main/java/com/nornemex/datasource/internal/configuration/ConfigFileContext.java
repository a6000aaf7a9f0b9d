package com.nornemex.datasource.internal.configuration;

import com.nornemex.datasource.internal.parser.InterpreterException;

/**
 * Helper methods for accessing configuration files.
 * <p>
 * This is used as an abstraction for reading text whether from a String or a file
 */
public interface ConfigFileContext {

  /**
   *
   * @return the text from the configuration file
   * @throws InterpreterException
   */
  public String readText() throws InterpreterException;

  /**
   *
   * @param line the line number
   * @return the text of the specified line if the configuration is read in from a file
   * @throws InterpreterException
   */
  public String getLine(int line) throws InterpreterException;

  /**
   *
   * @return the parent directory
   * @throws InterpreterException
   */
  public String getParentDir() throws InterpreterException;

  /**
   * Get the file name for the configuration file location without the path.
   * <p>
   * Returns empty string for text configuration.
   *
   * @return the base file name for the configuration file
   * @throws InterpreterException
   */
  public String getSimpleName() throws InterpreterException;

  /**
   *
   * @return the absolute path of the configuration file if it's from a file
   * @throws InterpreterException
   */
  public String getAbsolutePath() throws InterpreterException;
}
