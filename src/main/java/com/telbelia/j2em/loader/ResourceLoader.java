/*
 * The class loader that MIDlet classes and resources come from, and that holds the jars that
 * ClassPathUtil adds; it may be installed as the system class loader (-Djava.system.class.loader).
 * Resources are looked up in its own jars first and then in the parent; their streams are read
 * fully on each read, and a name with a leading slash is taken from the class path root.
 */
package com.telbelia.j2em.loader;

import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

public final class ResourceLoader extends URLClassLoader
{
  private static ResourceLoader instance;

  boolean delegateToParent = true;

  public ResourceLoader(ClassLoader parent)
  {
    super(new URL[0], parent);
  }

  // the system class loader when it is one, else one of its own over the system class loader
  public static ResourceLoader getInstance()
  {
    ClassLoader system = ClassLoader.getSystemClassLoader();
    if (system instanceof ResourceLoader)
      return (ResourceLoader)system;
    if (instance == null)
      instance = new ResourceLoader(system);
    return instance;
  }

  static String toResourcePath(String name)
  {
    return name.substring(1);
  }

  @Override
  protected final Class findClass(String name)
    throws ClassNotFoundException
  {
    try
    {
      return super.findClass(name);
    }
    catch (ClassNotFoundException e)
    {
      throw new ClassLookupException(name);
    }
  }

  @Override
  public final URL getResource(String name)
  {
    return (URL)run(new ResourceLookupAction(this, name));
  }

  @Override
  public final InputStream getResourceAsStream(String name)
  {
    if (name.startsWith("/"))
      return (InputStream)run(new ResourceStreamAction(this, name));
    URL url = getResource(name);
    if (url == null)
      return null;
    InputStream stream = (InputStream)run(new UrlStreamAction(this, url));
    return stream == null ? null : new FullyReadInputStream(stream);
  }

  // runs an action with this loader's rights; a failure gives null, as for a missing resource
  private Object run(PrivilegedExceptionAction action)
  {
    try
    {
      return AccessController.doPrivileged(action);
    }
    catch (PrivilegedActionException e)
    {
      return null;
    }
  }
}
