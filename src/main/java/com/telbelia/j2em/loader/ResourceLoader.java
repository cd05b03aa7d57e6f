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

  public ResourceLoader(ClassLoader paramClassLoader)
  {
    super(new URL[0], paramClassLoader);
  }

  // the system class loader when it is one, else one of its own over the system class loader
  public static ResourceLoader getInstance()
  {
    ClassLoader localClassLoader = ClassLoader.getSystemClassLoader();
    if (localClassLoader instanceof ResourceLoader)
      return (ResourceLoader)localClassLoader;
    if (instance == null)
      instance = new ResourceLoader(localClassLoader);
    return instance;
  }

  static String toResourcePath(String paramString)
  {
    return paramString.substring(1);
  }

  @Override
  protected final Class findClass(String paramString)
    throws ClassNotFoundException
  {
    try
    {
      return super.findClass(paramString);
    }
    catch (ClassNotFoundException localClassNotFoundException)
    {
      throw new ClassLookupException(paramString);
    }
  }

  @Override
  public final URL getResource(String paramString)
  {
    return (URL)run(new ResourceLookupAction(this, paramString));
  }

  @Override
  public final InputStream getResourceAsStream(String paramString)
  {
    if (paramString.startsWith("/"))
      return (InputStream)run(new ResourceStreamAction(this, paramString));
    URL localURL = getResource(paramString);
    if (localURL == null)
      return null;
    InputStream localInputStream = (InputStream)run(new UrlStreamAction(this, localURL));
    return localInputStream == null ? null : new FullyReadInputStream(localInputStream);
  }

  // runs an action with this loader's rights; a failure gives null, as for a missing resource
  private Object run(PrivilegedExceptionAction paramPrivilegedExceptionAction)
  {
    try
    {
      return AccessController.doPrivileged(paramPrivilegedExceptionAction);
    }
    catch (PrivilegedActionException localPrivilegedActionException)
    {
      return null;
    }
  }
}
