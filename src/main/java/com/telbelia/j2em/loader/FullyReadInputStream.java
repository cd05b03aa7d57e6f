package com.telbelia.j2em.loader;

import java.io.IOException;
import java.io.InputStream;

public final class FullyReadInputStream extends InputStream
{
  private final InputStream wrapped;

  FullyReadInputStream(InputStream paramInputStream)
  {
    this.wrapped = paramInputStream;
  }

  @Override
  public final int read()
    throws IOException
  {
    return this.wrapped.read();
  }

  // Keeps reading until the buffer is full or the stream ends
  @Override
  public final int read(byte[] paramArrayOfByte)
    throws IOException
  {
    int j = paramArrayOfByte.length;
    int i;
    for (i = 0; i < j; )
    {
      int k;
      if ((k = this.wrapped.read(paramArrayOfByte, i + 0, j - i)) == -1)
      {
        if (i == 0)
          return -1;
        return i;
      }
      i += k;
    }
    return i;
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
  public final synchronized void mark(int paramInt)
  {
    this.wrapped.mark(paramInt);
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
