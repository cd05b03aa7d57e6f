package javax.media.resource;

import com.telbelia.j2em.GameEngine;
import javax.media.core.NotImplementedException;
import javax.device.ui.Display;

/**
 *  Base class of a resource that can be released.
 */
public abstract class BaseResource {

  // Framework-side storage of this resource
  public Display storage = new Display();


  // ----------------------------------------------------------------------
  /**
   * Call notImplemented to indicate that a particular feature is not
   * implemented. This throws a NotImplementedException if called.
   * @throws NotImplementedException
   */
  public static boolean notImplemented() throws NotImplementedException {
      throw new NotImplementedException("Not implemented");
  }



  /**
   *  Releases the resource.
   */
  public final void release() throws ResourceException {
      doRelease();
  }


  /**
   * Releases the resources held by this object; called by release().
   */
  protected abstract void doRelease() throws ResourceException;

  // Anybody may call this method to shut the framework down
  public static void shutdown() {
    GameEngine.getInstance().shutdown();
  }
}
