/*
 * Action listener for the Start button; each click calls launch on the App it was built with.
 */
package com.telbelia.j2em.app;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ButtonListener
  implements ActionListener
{
  private App app;

  ButtonListener(App app)
  {
    this.app = app;
  }

  @Override
  public final void actionPerformed(ActionEvent event)
  {
    this.app.launch();
  }
}
