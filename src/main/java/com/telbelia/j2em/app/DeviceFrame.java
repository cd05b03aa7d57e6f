package com.telbelia.j2em.app;

import java.awt.Insets;

import javax.swing.JFrame;

import com.telbelia.j2em.GameCanvas;
import com.telbelia.j2em.GameEngine;
import com.telbelia.j2em.ScreenConfig;

public final class DeviceFrame extends JFrame
{
  private GameCanvas screen;

  public DeviceFrame()
  {
    this.screen = new GameCanvas(true);

    getContentPane().add(this.screen);
    setResizable(false);
    setDefaultCloseOperation(0);
    setVisible(true);

    // size the frame so the client area matches the emulated screen
    Insets insets = getInsets();
    GameEngine.getInstance();
    int i = ScreenConfig.screenWidth + insets.left + insets.right;
    GameEngine.getInstance();
    setSize(i, ScreenConfig.screenHeight + insets.top + insets.bottom);
  }
}
