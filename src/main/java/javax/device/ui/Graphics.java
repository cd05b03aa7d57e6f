/*
 * Drawing context over one Image's bitmap that maps device-style calls onto Java2D. Image and text
 * positions are shifted by anchor bits before drawing, and colors arrive as packed RGB. Clip,
 * color and translation are read back from the Graphics2D. Text is measured with the TextFont set
 * last, so setFont and drawString share that state.
 */
package javax.device.ui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

public final class Graphics {

    private Graphics2D graphics;
    private TextFont font;

    protected Graphics(Image target) {
        super();
        // Draws straight into the image's bitmap, so every call changes that Image.
        this.graphics = (Graphics2D) target.bitmap.getGraphics();
        this.graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        setFont(TextFont.getDefault());
    }

    public final void clipRect(int x, int y, int width, int height) {
        graphics.clipRect(x, y, width, height);
    }

    public final void drawImage(Image image, int x, int y, int anchor) {
        x = adjustX(x, image.bitmap.getWidth(), anchor);
        y = adjustY(y, image.bitmap.getHeight(), anchor);
        // For example, a 32 by 16 image at (100, 50) with anchor 0x21 is drawn at (84, 34).
        this.graphics.drawImage(image.bitmap, null, x, y);
    }

    public final void drawLine(int x1, int y1, int x2, int y2) {
        graphics.drawLine(x1, y1, x2, y2);
    }

    public final void drawRGB(int[] pixels, int offset, int width, int x, int y, int scanlength, int height, boolean hasAlpha) {
        try {
            // Row i of the temporary image is read from pixels starting at offset + i * width.
            // Non-positive sizes make BufferedImage throw IllegalArgumentException, which skips
            // the draw.
            BufferedImage image = new BufferedImage(scanlength, height, hasAlpha ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);

            // merge rgb data
            image.setRGB(0, 0, scanlength, height, pixels, offset, width);

            // draw image
            graphics.drawImage(image, null, x, y);
        } catch (IllegalArgumentException ignored) {
        }
    }

    public final void drawString(String s, int x, int y, int anchor) {
        final int width = this.font.stringWidth(s);

        x = adjustX(x, width, anchor);
        // Java2D places text by its baseline, so the ascent is added to the top edge.
        y = this.font.metrics.getAscent() + adjustY(y, this.font.getLineHeight(), anchor);
        graphics.drawString(s, x, y);
    }

    public final void fillRect(int x, int y, int width, int height) {
        graphics.fillRect(x, y, width, height);
    }

    public final int getClipHeight() {
        // getClipBounds returns null when no clip is set; Image.getGraphics always sets one.
        return graphics.getClipBounds().height;
    }

    public final int getClipWidth() {
        return graphics.getClipBounds().width;
    }

    public final int getClipX() {
        return graphics.getClipBounds().x;
    }

    public final int getClipY() {
        return graphics.getClipBounds().y;
    }

    public final int getColorRgb() {
        return graphics.getColor().getRGB();
    }

    public final int getTranslateX() {
        // Reads the translation built up by translate calls, truncated to int.
        return (int) graphics.getTransform().getTranslateX();
    }

    public final int getTranslateY() {
        return (int) graphics.getTransform().getTranslateY();
    }

    public final void setClip(int x, int y, int width, int height) {
        graphics.setClip(x, y, width, height);
    }

    public final void setColor(int rgb) {
        // For example, 0x336699 gives red 51, green 102 and blue 153. The top byte is dropped, so
        // the color is always opaque.
        setColor((rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, rgb & 0xFF);
    }

    public final void setColor(int r, int g, int b) {
        graphics.setColor(new Color(r, g, b));
    }

    public final void setFont(TextFont font) {
        // Keeps the wrapper so drawString can measure text with it.
        graphics.setFont((this.font = font).font);
    }

    public final void setStrokeStyle(final int style) {
        this.graphics.setStroke(Graphics.STROKES[style]);
    }

    public final void translate(int x, int y) {
        graphics.translate(x, y);
    }

    // anchor bit 1: horizontal center, bit 8: right
    private static int adjustX(int x, int width, int anchor) {
        // The centre bit wins when both bits are set; with neither bit, x stays the left edge.
        if ((anchor & 1) != 0) {
            x -= width >> 1;
        } else if ((anchor & 8) != 0) {
            x -= width;
        }
        return x;
    }

    // anchor bit 2: vertical center, bit 0x20: bottom
    private static int adjustY(int y, int height, int anchor) {
        // The vertical centre bit wins over the bottom bit; with neither, y stays the top edge.
        if ((anchor & 2) != 0) {
            y -= height >> 1;
        } else if ((anchor & 0x20) != 0) {
            y -= height;
        }
        return y;
    }

    /**
     * Index 0 is a solid one-pixel line; index 1 is a one-pixel line dashed in one-unit on/off
     * steps.
     */
    private final static BasicStroke[] STROKES = {new BasicStroke(1), new BasicStroke(1, 0, 0, 10, new float[]{1}, 0)};
}
