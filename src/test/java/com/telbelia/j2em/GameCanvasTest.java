/*
 * Tests how GameCanvas, an AWT component, passes keyboard input and painting on to the device
 * Canvas set on the GameEngine singleton. RecordingCanvas paints one colour and logs key events,
 * so a test can check both the colour of a painted frame and the order and codes of the keys that
 * arrive. Keys are fed straight into the view's first key listener. The first test shows that they
 * reach the canvas only when TaskQueue.runAll drains the queue, not at the moment they are
 * pressed.
 */
package com.telbelia.j2em;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.device.ui.Canvas;
import javax.device.ui.Graphics;
import javax.imageio.ImageIO;

import com.telbelia.j2em.task.TaskQueue;

import org.junit.Test;

public class GameCanvasTest {

    /**
     * Fills the whole 240x320 area with one colour, so any pixel sampled from a painted frame must
     * be that colour.
     */
    static final class RecordingCanvas extends Canvas {
        final List<String> keys = new ArrayList<String>();

        protected void paint(Graphics graphics) {
            graphics.setColor(0x336699);
            graphics.fillRect(0, 0, 240, 320);
        }

        protected void keyPressed(int keyCode) {
            keys.add("pressed " + keyCode);
        }

        protected void keyReleased(int keyCode) {
            keys.add("released " + keyCode);
        }
    }

    private final GameCanvas view = new GameCanvas(true);
    private final RecordingCanvas canvas = new RecordingCanvas();

    private void key(int id, int code) {
        KeyListener listener = view.getKeyListeners()[0];
        // The event has no modifiers and an undefined char, so only the key code can decide which
        // device code the canvas gets.
        KeyEvent event = new KeyEvent(view, id, 0, 0, code, KeyEvent.CHAR_UNDEFINED);
        if (id == KeyEvent.KEY_PRESSED) listener.keyPressed(event);
        else listener.keyReleased(event);
    }

    @Test
    public void keyboardKeysReachTheCurrentCanvasAsDeviceKeyCodes() {
        // Drains tasks left over from earlier tests, so the only queued work afterwards comes from
        // the keys below.
        TaskQueue.runAll();
        GameEngine.getInstance().setDisplayable(canvas);
        key(KeyEvent.KEY_PRESSED, KeyEvent.VK_UP);
        key(KeyEvent.KEY_RELEASED, KeyEvent.VK_UP);
        key(KeyEvent.KEY_PRESSED, KeyEvent.VK_NUMPAD5);
        key(KeyEvent.KEY_PRESSED, KeyEvent.VK_Q);
        // Nothing has arrived yet: each key waits in the task queue until the queue runs.
        assertEquals(0, canvas.keys.size());

        TaskQueue.runAll();
        // Order is kept: up arrives as -1, numpad 5 as 53, and Q as 0, not dropped.
        assertEquals(Arrays.asList("pressed -1", "released -1", "pressed 53", "pressed 0"), canvas.keys);
        TaskQueue.runAll();
        // A second drain delivers nothing more, so each key is delivered once.
        assertEquals(4, canvas.keys.size());
    }

    @Test
    public void f12WritesAPngOfTheCanvas() throws Exception {
        GameEngine.getInstance().setDisplayable(canvas);
        BufferedImage window = new BufferedImage(240, 320, BufferedImage.TYPE_INT_ARGB);
        // Paints once, so the view has drawn the canvas before the screenshot key is pressed.
        view.paint(window.getGraphics());
        File[] before = new File(".").listFiles((dir, name) -> name.startsWith("screenshot_"));

        key(KeyEvent.KEY_PRESSED, KeyEvent.VK_F12);

        File[] after = new File(".").listFiles((dir, name) -> name.startsWith("screenshot_"));
        // F12 writes exactly one new screenshot_ file in the working directory before the key call
        // returns.
        assertEquals(before.length + 1, after.length);
        for (File file : after) {
            boolean isNew = true;
            // Files that existed before the key press are skipped, so only the new screenshot is
            // checked and deleted.
            for (File old : before) isNew &= !old.equals(file);
            if (!isNew) continue;
            BufferedImage shot = ImageIO.read(file);
            file.delete();
            assertArrayEquals(new int[] {240, 320}, new int[] {shot.getWidth(), shot.getHeight()});
            // The centre pixel holds the canvas colour at full alpha, so the PNG shows the canvas
            // at its own 240x320 size.
            assertEquals(0xFF336699, shot.getRGB(120, 160));
        }
    }

    @Test
    public void aPaintWithNoNewFrameShowsTheLastFrame() {
        GameEngine.getInstance().setDisplayable(canvas);
        GameEngine.getInstance().requestRedraw();
        // This paint follows a redraw request, so it draws a fresh frame, which the next paint
        // must reuse.
        view.paint(new BufferedImage(240, 320, BufferedImage.TYPE_INT_ARGB).getGraphics());

        // as when the window is uncovered: nothing asked for a frame since
        BufferedImage window = new BufferedImage(240, 320, BufferedImage.TYPE_INT_ARGB);
        view.paint(window.getGraphics());
        assertEquals(0xFF336699, window.getRGB(5, 5));
    }
}
