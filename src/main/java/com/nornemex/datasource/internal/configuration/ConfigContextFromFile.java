/*
 * Finds a configuration file at construction and serves its text and single lines to the
 * interpreter. The constructor tries the name as given, then under the working directory, then
 * under its etc subdirectory. It throws at once if none of these exists, so later calls can rely
 * on file being set. readText loads the file and, as it does so, fills the line list that getLine
 * reads, so getLine finds lines only after readText has run.
 */
package com.nornemex.datasource.internal.configuration;

import com.nornemex.datasource.internal.parser.InterpreterException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ConfigContextFromFile implements ConfigFileContext {

  private String inputFileName;
  private File file = null;
  private List<File> includePath;
  private List<String> lines;

  public ConfigContextFromFile(String inputFileName, String workingDir) throws InterpreterException {
    includePath = new ArrayList<File>();
    this.inputFileName = inputFileName;
    lines = new ArrayList<String>();
    // The constructor searches these in this order, but only after the name as given.
    includePath.add(new File(workingDir));
    includePath.add(new File(workingDir, "etc"));
    resolveFile();
  }

  @Override
  public String readText() throws InterpreterException {
    try {
      return loadText(file);
    } catch (IOException e) {
      // file cannot be null here, because the constructor throws if no file could be resolved.
      throw new InterpreterException(null, "Error reading file: " + file.getAbsolutePath(), e);
    }
  }

  @Override
  public String getParentDir() throws InterpreterException {
    return file.getParent();
  }

  @Override
  public String getAbsolutePath() throws InterpreterException {
    return file.getAbsolutePath();
  }

  @Override
  public String getLine(int line) throws InterpreterException {
    try {
      return lines.get(line - 1);
    } catch (IndexOutOfBoundsException e) {
      throw new InterpreterException(null, "Line " + line + " does not exist in " + getSimpleName() + e.getMessage());
    }
  }

  @Override
  public String getSimpleName() throws InterpreterException {
    return file.getName();
  }

  private File resolveFile() throws InterpreterException {
    if (file != null) {
      return file;
    }
    file = new File(inputFileName);
    // A relative name is first tried against the process's current directory; the include paths
    // are searched only when nothing is found there.
    if (!file.exists()) {
      for (File path : this.includePath) {
        file = new File(path, inputFileName);
        if (file.exists()) {
          break;
        }
      }
    }
    // After the loop, file holds the last candidate tried, so this check covers the name as given
    // and every include path.
    if (!file.exists()) {
      throw new InterpreterException(null, "File not found: " + inputFileName + " search path: " + includePath);
    }
    // Absolute, so that a bare name still has a parent directory for its includes.
    file = file.getAbsoluteFile();
    return file;

  }

  private String loadText(File configurationFile) throws IOException {
    StringBuilder text = new StringBuilder();

    // FileReader decodes with the platform default charset. Each line is stored and re-joined with
    // "\n", whatever the original line endings were. The file is closed even when a read fails.
    BufferedReader fileReader = new BufferedReader(new FileReader(configurationFile));
    try {
      String line = fileReader.readLine();
      while (line != null) {
        lines.add(line);
        text.append(line).append("\n");
        line = fileReader.readLine();
      }
    } finally {
      fileReader.close();
    }
    return text.toString();
  }

}
