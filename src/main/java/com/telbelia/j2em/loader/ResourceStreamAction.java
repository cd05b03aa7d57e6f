/*
 * A privileged action opens a resource stream through the given loader, after converting the name
 * with ResourceLoader.toResourcePath.
 */
package com.telbelia.j2em.loader;

import java.security.PrivilegedExceptionAction;

final class ResourceStreamAction
  implements PrivilegedExceptionAction
{
  private ResourceLoader loader;
  private String resourceName;

  ResourceStreamAction(ResourceLoader loader, String resourceName)
  {
    this.loader = loader;
    this.resourceName = resourceName;
  }

  @Override
  public final Object run()
  {
    return this.loader.getResourceAsStream(ResourceLoader.toResourcePath(this.resourceName));
  }
}
