/*
 * An input stream wrapper whose read(byte[]) keeps filling the whole buffer until it is full or
 * the stream ends. Every other overridden method passes straight to the wrapped stream.
 */
package com.telbelia.j2em.loader;

import java.io.IOException;
import java.io.InputStream;

public final class FullyReadInputStream extends InputStream
{
  private final InputStream wrapped;

  FullyReadInputStream(InputStream in)
  {
    this.wrapped = in;
  }

  @Override
  public final int read()
    throws IOException
  {
    return this.wrapped.read();
  }

  // Keeps reading until the buffer is full or the stream ends
  @Override
  public final int read(byte[] buffer)
    throws IOException
  {
    int length = buffer.length;
    int total;
    for (total = 0; total < length; )
    {
      int read;
      // Each pass asks only for the space still left: a 10-byte buffer filled with 4 then 6 bytes
      // returns 10, while 4 bytes followed by end of stream returns 4.
      if ((read = this.wrapped.read(buffer, total, length - total)) == -1)
      {
        // -1 is reported only when the stream ends before any byte arrives; an empty buffer skips
        // the loop and returns 0.
        if (total == 0)
          return -1;
        return total;
      }
      total += read;
    }
    return total;
  }

  @Override
  public final int available()
    throws IOException
  {
    return this.wrapped.available();
  }

  @Override
  public final void close()
    throws IOException
  {
    this.wrapped.close();
  }

  @Override
  public final synchronized void mark(int readLimit)
  {
    this.wrapped.mark(readLimit);
  }

  @Override
  public final synchronized void reset()
    throws IOException
  {
    this.wrapped.reset();
  }

  @Override
  public final boolean markSupported()
  {
    return this.wrapped.markSupported();
  }
}
