package com.telbelia.j2em.standalone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.device.ui.Displayable;

import com.telbelia.j2em.GameEngine;

import org.junit.Test;

import unnamed.SceneRunner;

public class LauncherTest {

    @Test
    public void launcherTakesItsSettingsFromGameInfoAndTheOptions() throws Exception {
        Launcher.main(new String[] {"-res:176x208", "-fps:5"});

        Launcher launcher = null;
        for (Frame frame : Frame.getFrames())
            if (frame instanceof Launcher) launcher = (Launcher) frame;
        assertEquals("Fighters", launcher.getTitle());
        // -res: sets the screen, game-info.json's scale 2 the window
        assertEquals(176, Displayable.getWidth());
        assertEquals(208, Displayable.getHeight());
        assertEquals(new Dimension(352, 416), launcher.getContentPane().getSize());

        // keymap: the "5" key of the main keyboard is the device's NUM5, the game's fire
        while (SceneRunner.instance == null) Thread.sleep(10);
        KeyListener keys = GameEngine.getInstance().getKeyMapper();
        keys.keyPressed(new KeyEvent(launcher, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_5, '5'));
        for (int i = 0; i < 100 && SceneRunner.keyState == 0; i++) Thread.sleep(20);
        assertEquals(0x20, SceneRunner.keyState);

        // -fps:5: the game's loop waits for the engine's frames, five a second,
        // counted once the two loading frames and the scene's start are past
        while (SceneRunner.instance.frameCount < 3) Thread.sleep(10);
        int first = SceneRunner.instance.frameCount;
        Thread.sleep(2000);
        int frames = SceneRunner.instance.frameCount - first;
        assertTrue("frames in 2 s: " + frames, frames >= 4 && frames <= 15);
    }
}
