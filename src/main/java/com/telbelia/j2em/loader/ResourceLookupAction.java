package com.telbelia.j2em.loader;

import java.net.URL;
import java.security.PrivilegedExceptionAction;

final class ResourceLookupAction
  implements PrivilegedExceptionAction
{
  private ResourceLoader loader;
  private String resourceName;

  ResourceLookupAction(ResourceLoader paramResourceLoader, String paramString)
  {
    this.loader = paramResourceLoader;
    this.resourceName = paramString;
  }

  @Override
  public final Object run()
  {
    URL localURL;
    if (((localURL = this.loader.findResource(this.resourceName)) == null) && (this.loader.delegateToParent) && (this.loader.getParent() != null))
      localURL = this.loader.getParent().getResource(this.resourceName);
    return localURL;
  }
}
