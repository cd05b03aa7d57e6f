/*
 * Tests the device Graphics as it draws into an Image's bitmap, read back pixel by pixel through
 * that field. New images start opaque white, and colours are drawn fully opaque whatever alpha
 * byte they carry. The tests cover fills, clipping, anchored images and text, RGB arrays with
 * transparency, stroke styles, reading an RGB region and decoding images from the middle of a byte
 * array.
 */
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
        // The alpha byte of 0x12345678 is dropped: the pixels come out as opaque 0xFF345678.
        assertEquals(0xFF345678, image.bitmap.getRGB(2, 3));
        assertEquals(0xFF345678, image.bitmap.getRGB(5, 7));
        // fillRect(2, 3, 4, 5) covers x 2 to 5 and y 3 to 7, so x 6 lies just outside.
        assertEquals(0xFFFFFFFF, image.bitmap.getRGB(6, 7));

        // a clip keeps drawing inside it
        g.setClip(10, 10, 5, 5);
        g.fillRect(0, 0, 64, 48);
        assertEquals(0xFF345678, image.bitmap.getRGB(14, 14));
        // Clip (10, 10, 5, 5) spans 10 to 14 on each axis, so x 15 stays white.
        assertEquals(0xFFFFFFFF, image.bitmap.getRGB(15, 14));
        g.setClip(0, 0, 64, 48);

        // an image anchored by its bottom right corner, from PNG bytes
        Image square = Image.createImage(4, 4);
        // A fresh Graphics draws in black, so the square is solid black.
        square.getGraphics().fillRect(0, 0, 4, 4);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(square.bitmap, "png", png);
        Image decoded = Image.createImage(png.toByteArray(), 0, png.size());
        // Anchored by its bottom-right corner at (40, 40), the 4x4 image covers 36 to 39 on each
        // axis, and (40, 40) stays white.
        g.drawImage(decoded, 40, 40, 0x28);
        assertEquals(0xFF000000, image.bitmap.getRGB(36, 36));
        assertEquals(0xFF000000, image.bitmap.getRGB(39, 39));
        assertEquals(0xFFFFFFFF, image.bitmap.getRGB(40, 40));

        // RGB rows, transparent pixels leave what is below
        int[] pixels = {0xFFFF0000, 0x00000000, 0xFF00FF00, 0xFF0000FF};
        // Offset 0 and scan length 2 read the four pixels as two rows of two, placed at (50, 20);
        // the transparent second pixel leaves (51, 20) white.
        g.drawRGB(pixels, 0, 2, 50, 20, 2, 2, true);
        assertEquals(0xFFFF0000, image.bitmap.getRGB(50, 20));
        assertEquals(0xFFFFFFFF, image.bitmap.getRGB(51, 20));
        assertEquals(0xFF0000FF, image.bitmap.getRGB(51, 21));

        // text from the default font
        g.setColor(0);
        g.drawString("Hi", 0, 30, 0);
        boolean inked = false;
        // Any non-white pixel within one line height below y 30 counts as drawn text, so the check
        // does not depend on glyph shapes.
        for (int y = 30; y < 30 + TextFont.getDefault().getLineHeight(); y++)
            for (int x = 0; x < 20; x++)
                inked |= image.bitmap.getRGB(x, y) != 0xFFFFFFFF;
        assertTrue(inked);
    }

    @Test
    public void textIsPlacedByItsXAndAnchorAndStrokeStyleOneIsDotted() {
        Image image = Image.createImage(100, 40);
        Graphics g = image.getGraphics();
        g.drawString("W", 50, 0, 0);
        int left = 100;
        for (int y = 0; y < 20; y++)
            for (int x = 0; x < 100; x++)
                if (image.bitmap.getRGB(x, y) != 0xFFFFFFFF) left = Math.min(left, x);
        // With anchor 0 the text starts at its x, within a few pixels.
        assertTrue("text starts at " + left, left >= 50 && left < 55);
        // anchor 8: the text ends at its x
        Image right = Image.createImage(100, 20);
        right.getGraphics().drawString("W", 50, 0, 8);
        int end = 0;
        for (int y = 0; y < 20; y++)
            for (int x = 0; x < 100; x++)
                if (right.bitmap.getRGB(x, y) != 0xFFFFFFFF) end = Math.max(end, x);
        assertTrue("text ends at " + end, end > 40 && end < 50);

        g.setStrokeStyle(1);
        g.drawLine(0, 30, 19, 30);
        g.setStrokeStyle(0);
        g.drawLine(0, 35, 19, 35);
        int dotted = 0;
        int solid = 0;
        for (int x = 0; x < 20; x++) {
            dotted += image.bitmap.getRGB(x, 30) == 0xFF000000 ? 1 : 0;
            solid += image.bitmap.getRGB(x, 35) == 0xFF000000 ? 1 : 0;
        }
        // Stroke style 1 inks every other pixel of the 20-pixel line, 10 in all; style 0 inks all
        // 20.
        assertEquals(10, dotted);
        assertEquals(20, solid);
    }

    @Test
    public void rgbOfARegionAndImagesFromTheMiddleOfAnArray() throws Exception {
        Image image = Image.createImage(8, 8);
        Graphics g = image.getGraphics();
        g.setColor(0xFF0000);
        g.fillRect(2, 2, 4, 4);
        g.setColor(0x0000FF);
        g.fillRect(5, 5, 1, 1);
        int[] rgb = new int[20];
        // Reads the 4x4 region at (2, 2) into rgb from offset 4 with scan length 4, so rgb[0] to
        // rgb[3] stay 0 and the blue pixel at (5, 5), last in the region, lands at 4 + 3*4 + 3 =
        // 19.
        image.getRGB(rgb, 4, 4, 2, 2, 4, 4);
        int[] expected = new int[20];
        java.util.Arrays.fill(expected, 4, 20, 0xFFFF0000);
        expected[19] = 0xFF0000FF;
        org.junit.Assert.assertArrayEquals(expected, rgb);

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image.bitmap, "png", png);
        byte[] data = new byte[png.size() + 20];
        System.arraycopy(png.toByteArray(), 0, data, 10, png.size());
        // Decoding from offset 10 with the PNG's own length skips the 10 padding bytes on either
        // side.
        Image decoded = Image.createImage(data, 10, png.size());
        assertEquals(8, decoded.getWidth());
        assertEquals(0xFF0000FF, decoded.bitmap.getRGB(5, 5));
    }
}
