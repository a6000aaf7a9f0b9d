/*
 * Callback with one method that receives a warning message as a string.
 */
package com.nornemex.datasource.internal.parser;

public interface WarnLogger
{
    void warn(String msg);
}
