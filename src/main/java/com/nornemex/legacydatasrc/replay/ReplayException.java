package com.nornemex.legacydatasrc.replay;

/**
 * Thrown when a packet log cannot be replayed.
 * @deprecated Not intended for public usage.
 */
@Deprecated
public class ReplayException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * @deprecated Not intended for public usage.
     */
    @Deprecated
    public ReplayException(String message) {
        super(message);
    }
}
