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

        for (int frame = 0; frame < 2; frame++) {
            nextFrame(engine);
            assertTrue(anyLit(screen, 0, 0, 120, 40));
            assertFalse(anyLit(screen, 60, 110, 120, 120));
        }

        nextFrame(engine);
        assertFalse(anyLit(screen, 0, 0, 120, 40));
        // "Mei-Mei": seven boxes, 54 pixels wide, centred on x 120 at y 124
        assertEquals(0xFFFFFFFF, screen.getRGB(93, 124));
        assertEquals(0xFFFFFFFF, screen.getRGB(146, 132));
        assertEquals(0xFF000000, screen.getRGB(99, 128));
        assertEquals(0xFF000000, screen.getRGB(148, 128));
    }
}
