package com.telbelia.j2em.loader;

import java.security.PrivilegedExceptionAction;

final class ResourceStreamAction
  implements PrivilegedExceptionAction
{
  private ResourceLoader loader;
  private String resourceName;

  ResourceStreamAction(ResourceLoader paramResourceLoader, String paramString)
  {
    this.loader = paramResourceLoader;
    this.resourceName = paramString;
  }

  @Override
  public final Object run()
  {
    return this.loader.getResourceAsStream(ResourceLoader.toResourcePath(this.resourceName));
  }
}
