package com.nornemex.legacydatasrc;

import java.util.List;
import java.util.Timer;

/**
 * Something that owns timers, so that they can all be found and cancelled.
 */
public interface TimerEnumerator
{
    List<Timer> getAllTimers();
}
