/*
 * Runs the bundled game through GameEngine and checks its first frames by sampling pixels of the
 * back buffer. nextFrame calls renderFrame every 10 ms, up to 500 times, until it returns true,
 * and fails if that never happens. anyLit reports whether any pixel in a rectangle is lit.
 */
package com.telbelia.j2em;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;

import org.junit.Test;

import unnamed.SceneRunner;

public class GameEngineTest {

    static void nextFrame(GameEngine engine) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            if (engine.renderFrame()) return;
            Thread.sleep(10);
        }
        throw new AssertionError("no frame was asked for");
    }

    static boolean anyLit(BufferedImage image, int x, int y, int width, int height) {
        // Masking with 0x808080 counts a pixel as lit only when at least one channel is 128 or
        // more, so dark pixels pass as unlit.
        for (int j = y; j < y + height; j++)
            for (int i = x; i < x + width; i++)
                if ((image.getRGB(i, j) & 0x808080) != 0) return true;
        return false;
    }

    @Test
    public void gameShowsTheLoadingTextForTwoFramesThenTheStartScene() throws Exception {
        GameEngine engine = GameEngine.getInstance();
        engine.loadMidlet("app.GameMIDlet");
        assertTrue(engine.getCurrentDisplayable() instanceof SceneRunner);
        BufferedImage screen = engine.getBackBuffer();

        // For the first two frames the loading text lights the top-left box, and everything from
        // row 100 down stays dark.
        for (int frame = 0; frame < 2; frame++) {
            nextFrame(engine);
            assertTrue(anyLit(screen, 0, 0, 90, 40));
            assertFalse(anyLit(screen, 0, 100, 240, 220));
        }

        nextFrame(engine);
        // The third frame is the start scene, which leaves the loading box dark.
        assertFalse(anyLit(screen, 0, 0, 90, 40));
        // the name, "Mei-Mei": seven boxes, 54 pixels wide, centred at the top
        assertEquals(0xFFFFFFFF, screen.getRGB(93, 4));
        assertEquals(0xFFFFFFFF, screen.getRGB(146, 12));
        assertEquals(0xFF000000, screen.getRGB(99, 8));
        // the stage's backdrop and floor, the fighter's body
        assertEquals(0xFF283C78, screen.getRGB(60, 250));
        assertEquals(0xFF6E5032, screen.getRGB(60, 310));
        assertEquals(0xFFC83C3C, screen.getRGB(104, 230));
    }
}
