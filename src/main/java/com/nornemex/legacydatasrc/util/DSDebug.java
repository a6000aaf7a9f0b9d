package com.nornemex.legacydatasrc.util;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Debug messages of the legacy packets, logged at FINE.
 */
@Deprecated
public final class DSDebug {
    private static final Logger logger = Logger.getLogger(DSDebug.class.getName());

    private DSDebug() {
    }

    public static void println(String message) {
        logger.log(Level.FINE, message);
    }
}
