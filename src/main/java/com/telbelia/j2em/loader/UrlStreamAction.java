/*
 * A privileged action opens a stream on the given URL; an IOException from opening it passes out
 * of run to the caller.
 */
package com.telbelia.j2em.loader;

import java.io.IOException;
import java.net.URL;
import java.security.PrivilegedExceptionAction;

final class UrlStreamAction
  implements PrivilegedExceptionAction
{
  private URL url;

  UrlStreamAction(ResourceLoader loader, URL url)
  {
    this.url = url;
  }

  @Override
  public final Object run()
    throws IOException
  {
    return this.url.openStream();
  }
}
