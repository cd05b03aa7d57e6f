/*
 * A privileged action resolves a resource name to a URL. It searches the given loader's own
 * locations first and asks the parent only when delegateToParent is set and a parent exists. The
 * result is null if neither finds the resource.
 */
package com.telbelia.j2em.loader;

import java.net.URL;
import java.security.PrivilegedExceptionAction;

final class ResourceLookupAction
  implements PrivilegedExceptionAction
{
  private ResourceLoader loader;
  private String resourceName;

  ResourceLookupAction(ResourceLoader loader, String resourceName)
  {
    this.loader = loader;
    this.resourceName = resourceName;
  }

  @Override
  public final Object run()
  {
    URL url;
    if (((url = this.loader.findResource(this.resourceName)) == null) && (this.loader.delegateToParent) && (this.loader.getParent() != null))
      url = this.loader.getParent().getResource(this.resourceName);
    return url;
  }
}
