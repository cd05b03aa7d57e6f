package com.telbelia.j2em.app;

final class AppLauncher
  implements Runnable
{
  @Override
  public final void run()
  {
    App localApp = new App();

    localApp.setVisible(true);
  }
}
