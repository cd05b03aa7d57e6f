/*
 * A Runnable queued by App.main builds the launcher window and shows it.
 */
package com.telbelia.j2em.app;

final class AppLauncher
  implements Runnable
{
  @Override
  public final void run()
  {
    App app = new App();

    app.setVisible(true);
  }
}
