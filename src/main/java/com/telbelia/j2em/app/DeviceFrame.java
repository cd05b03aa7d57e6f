/*
 * A fixed-size window that ignores closing holds a GameCanvas, and its client area matches the
 * emulated screen size.
 */
package com.telbelia.j2em.app;

import java.awt.Insets;

import javax.swing.JFrame;

import com.telbelia.j2em.GameCanvas;
import com.telbelia.j2em.ScreenConfig;

public final class DeviceFrame extends JFrame
{
  private GameCanvas screen;

  public DeviceFrame()
  {
    this.screen = new GameCanvas(true);

    getContentPane().add(this.screen);
    setResizable(false);
    // Closing is ignored here; the frame is disposed by App.onShutdown.
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    // The frame is shown before its insets are read, since they are only known once it is
    // displayable. For example, 240x320 with a 30-pixel top inset and 8 elsewhere gives a 256x358
    // frame.
    setVisible(true);

    // size the frame so the client area matches the emulated screen
    Insets insets = getInsets();
    setSize(ScreenConfig.screenWidth + insets.left + insets.right, ScreenConfig.screenHeight + insets.top + insets.bottom);
  }
}
