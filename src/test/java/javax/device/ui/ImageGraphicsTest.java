package javax.device.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;

public class ImageGraphicsTest {

    @Test
    public void drawingLandsInTheImagesBitmap() throws Exception {
        Image image = Image.createImage(64, 48);
        assertEquals(0xFFFFFFFF, image.bitmap.getRGB(63, 47));
        Graphics g = image.getGraphics();

        g.setColor(0x12345678);
        g.fillRect(2, 3, 4, 5);
        assertEquals(0xFF345678, image.bitmap.getRGB(2, 3));
        assertEquals(0xFF345678, image.bitmap.getRGB(5, 7));
        assertEquals(0xFFFFFFFF, image.bitmap.getRGB(6, 7));

        // a clip keeps drawing inside it
        g.setClip(10, 10, 5, 5);
        g.fillRect(0, 0, 64, 48);
        assertEquals(0xFF345678, image.bitmap.getRGB(14, 14));
        assertEquals(0xFFFFFFFF, image.bitmap.getRGB(15, 14));
        g.setClip(0, 0, 64, 48);

        // an image anchored by its bottom right corner, from PNG bytes
        Image square = Image.createImage(4, 4);
        square.getGraphics().fillRect(0, 0, 4, 4);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(square.bitmap, "png", png);
        Image decoded = Image.createImage(png.toByteArray(), 0, png.size());
        g.drawImage(decoded, 40, 40, 0x28);
        assertEquals(0xFF000000, image.bitmap.getRGB(36, 36));
        assertEquals(0xFF000000, image.bitmap.getRGB(39, 39));
        assertEquals(0xFFFFFFFF, image.bitmap.getRGB(40, 40));

        // RGB rows, transparent pixels leave what is below
        int[] pixels = {0xFFFF0000, 0x00000000, 0xFF00FF00, 0xFF0000FF};
        g.drawRGB(pixels, 0, 2, 50, 20, 2, 2, true);
        assertEquals(0xFFFF0000, image.bitmap.getRGB(50, 20));
        assertEquals(0xFFFFFFFF, image.bitmap.getRGB(51, 20));
        assertEquals(0xFF0000FF, image.bitmap.getRGB(51, 21));

        // text from the default font
        g.setColor(0);
        g.drawString("Hi", 0, 30, 0);
        boolean inked = false;
        for (int y = 30; y < 30 + TextFont.getDefault().getLineHeight(); y++)
            for (int x = 0; x < 20; x++)
                inked |= image.bitmap.getRGB(x, y) != 0xFFFFFFFF;
        assertTrue(inked);
    }
}
