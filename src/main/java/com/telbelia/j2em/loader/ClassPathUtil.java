package com.telbelia.j2em.loader;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;

public final class ClassPathUtil
{
  private static final Class[] parameterTypes = new Class[]{URL.class};

  public static void addToSystemClassPath(File paramFile)
    throws IOException
  {
    URL localURL = paramFile.toURI().toURL();
    // the loader that MIDlets come from, which is the system class loader when installed as it
    URLClassLoader localURLClassLoader = ResourceLoader.getInstance();
    Class loaderClass = URLClassLoader.class;
    try
    {
      // addURL is protected, so it is opened up through reflection
      Method localMethod = loaderClass.getDeclaredMethod("addURL", parameterTypes);
      localMethod.setAccessible(true);
      localMethod.invoke(localURLClassLoader, new Object[] { localURL });
      return;
    }
    catch (Throwable localThrowable)
    {
      throw new IOException("Error, could not add URL to system classloader");
    }
  }
}
