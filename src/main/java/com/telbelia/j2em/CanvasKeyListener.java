/*
 * Forwards AWT key events from the game canvas to the engine's key mapper, fetching the engine
 * singleton afresh on each event. F12 also writes the canvas back buffer to a timestamped PNG file
 * before the press is forwarded.
 */
package com.telbelia.j2em;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.imageio.ImageIO;

final class CanvasKeyListener implements KeyListener {
	
    private GameCanvas canvas;
    
    CanvasKeyListener(final GameCanvas canvas) {
        this.canvas = canvas;
    }
    
    public final void keyTyped(final KeyEvent keyEvent) {
        GameEngine.getInstance().keyMapper.keyTyped(keyEvent);
    }
    
    public final void keyPressed(final KeyEvent keyEvent) {
        // F12 saves a screenshot of the back buffer.
        if (keyEvent.getKeyCode() == KeyEvent.VK_F12) {
            final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
            // Relative path, so the file lands in the process working directory; the timestamp has
            // one-second resolution, so two shots in the same second write to the same name.
            final File file = new File("screenshot_" + simpleDateFormat.format(new Date()) + ".png");
            try {
                ImageIO.write(this.canvas.backBuffer, "PNG", file);
                System.out.println("Screenshot saved: " + file.getAbsolutePath());
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Runs for F12 too, so the mapper still receives that key.
        GameEngine.getInstance().keyMapper.keyPressed(keyEvent);
    }
    
    public final void keyReleased(final KeyEvent keyEvent) {
        GameEngine.getInstance().keyMapper.keyReleased(keyEvent);
    }

}
