/*
 * Holds a BufferedImage, built from encoded bytes, from a named resource or as a blank image of a
 * given size. getGraphics hands out a fresh Graphics that writes into that bitmap. The bitmap can
 * stay null when decoding fails; width and height then read as 0.
 */
package javax.device.ui;

import com.telbelia.j2em.loader.ResourceLoader;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public final class Image {

    public BufferedImage bitmap;

    public static Image createImage(byte[] data, int offset, int length) {
        final Image image = new Image();
        try {
            // ImageIO.read returns null when no reader recognises the data, and a read error is
            // only printed. In both cases the Image is still returned.
            image.bitmap = ImageIO.read(new ByteArrayInputStream(data, offset, length));
        } catch (IOException ioException) {
            ioException.printStackTrace();
        }
        return image;
    }

    public static Image createImage(final int width, final int height) {
        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException();
        } else {
            final Image image = new Image();
            image.bitmap = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);

            // fill by white
            Graphics2D g = (Graphics2D) image.bitmap.getGraphics();
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, width, height);

            return image;
        }
    }

    public static Image createImage(String name) {
        if (name == null) throw new NullPointerException();
        try (InputStream stream = ResourceLoader.getInstance().getResourceAsStream(name)) {
            // A missing resource becomes an IOException, which sneakyThrow passes on although the
            // method declares no checked exception.
            if (stream == null) throw new IOException();

            BufferedImage bitmap = ImageIO.read(stream);
            Image image = new Image();
            image.bitmap = bitmap;
            return image;
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    public final Graphics getGraphics() {
        // Each call returns a new Graphics reset to the whole image, black, the default font and
        // stroke 0, so no state carries over between calls.
        final Graphics graphics = new Graphics(this);

        // assign complete clip area
        graphics.setClip(0, 0, getWidth(), getHeight());
        graphics.setColor(0x000000);
        graphics.setFont(TextFont.getDefault());
        graphics.setStrokeStyle(0);
        return graphics;
    }

    public final int getHeight() {
        if (bitmap == null) {
            return 0;
        } else return bitmap.getHeight();
    }

    public final void getRGB(int[] rgbData, int offset, int scanlength, int x, int y, int width, int height) {
        bitmap.getRGB(x, y, width, height, rgbData, offset, scanlength);
    }

    public final int getWidth() {
        if (bitmap == null) {
            return 0;
        } else return bitmap.getWidth();
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // At the call site T is inferred as RuntimeException and the cast is erased at run time,
        // so the original exception is thrown unchanged.
        throw (T) thrown;
    }
}
