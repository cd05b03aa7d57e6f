package com.telbelia.j2em.loader;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;

public final class ClassPathUtil
{
  private static final Class[] parameterTypes = new Class[]{URL.class};

  public static void addToSystemClassPath(File file)
    throws IOException
  {
    URL url = file.toURI().toURL();
    // the loader that MIDlets come from, which is the system class loader when installed as it
    URLClassLoader loader = ResourceLoader.getInstance();
    try
    {
      // addURL is protected, so it is opened up through reflection
      Method addURL = URLClassLoader.class.getDeclaredMethod("addURL", parameterTypes);
      addURL.setAccessible(true);
      addURL.invoke(loader, new Object[] { url });
      return;
    }
    catch (Throwable e)
    {
      throw new IOException("Error, could not add URL to system classloader");
    }
  }
}
