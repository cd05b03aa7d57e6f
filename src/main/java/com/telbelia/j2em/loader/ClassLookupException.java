/*
 * A ClassNotFoundException subtype carries the missing class name as its message, so it is caught
 * wherever ClassNotFoundException is.
 */
package com.telbelia.j2em.loader;

final class ClassLookupException extends ClassNotFoundException
{
  public ClassLookupException(String className)
  {
    super(className);
  }
}
