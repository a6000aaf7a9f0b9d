/*
 * Receives rotation failures as a level and a message, where rotation code reports them instead of
 * throwing.
 */
package com.nornemex.legacydatasrc.logging;

import java.util.logging.Level;

public interface ErrorHandler {

    void error(Level level, String message);

}
