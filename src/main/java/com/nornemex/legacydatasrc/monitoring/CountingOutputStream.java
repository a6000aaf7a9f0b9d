package com.nornemex.legacydatasrc.monitoring;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Adds the number of bytes written to a counter.
 */
public class CountingOutputStream extends FilterOutputStream {
  private final LongMonitorableAttribute counter;

  /**
   * @param out the stream to write to
   * @param counter the counter of the bytes written
   */
  public CountingOutputStream(OutputStream out, LongMonitorableAttribute counter) {
    super(out);
    this.counter = counter;
  }

  @Override
  public void write(int b) throws IOException {
    out.write(b);
    counter.incrementBy(1);
  }

  @Override
  public void write(byte[] b, int off, int len) throws IOException {
    // FilterOutputStream would pass the buffer on one byte at a time.
    out.write(b, off, len);
    counter.incrementBy(len);
  }
}
