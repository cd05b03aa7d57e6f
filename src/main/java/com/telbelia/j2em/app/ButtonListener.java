package com.telbelia.j2em.app;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ButtonListener
  implements ActionListener
{
  private App app;

  ButtonListener(App paramApp)
  {
    this.app = paramApp;
  }

  @Override
  public final void actionPerformed(ActionEvent paramActionEvent)
  {
    this.app.launch();
  }
}
