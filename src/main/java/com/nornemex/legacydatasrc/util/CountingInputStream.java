package com.nornemex.legacydatasrc.util;

import com.nornemex.legacydatasrc.monitoring.LongMonitorableAttribute;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Adds the number of bytes read to a counter.
 */
public class CountingInputStream extends FilterInputStream {
  private final LongMonitorableAttribute counter;

  /**
   * @param in the stream to read from
   * @param counter the counter of the bytes read
   */
  public CountingInputStream(InputStream in, LongMonitorableAttribute counter) {
    super(in);
    this.counter = counter;
  }

  @Override
  public int read() throws IOException {
    int b = in.read();
    if (b >= 0) {
      counter.incrementBy(1);
    }
    return b;
  }

  @Override
  public int read(byte[] b, int off, int len) throws IOException {
    int n = in.read(b, off, len);
    if (n > 0) {
      counter.incrementBy(n);
    }
    return n;
  }

  @Override
  public long skip(long n) throws IOException {
    long skipped = in.skip(n);
    counter.incrementBy(skipped);
    return skipped;
  }
}
