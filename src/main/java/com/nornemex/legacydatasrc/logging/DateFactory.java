/*
 * Supplies the current date to rotation code, which then needs no direct clock call.
 */
package com.nornemex.legacydatasrc.logging;

import java.util.Date;

public interface DateFactory {

    Date getCurrentDate();
}
