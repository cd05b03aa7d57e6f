/*
 * Wraps an AWT font together with the metrics used to measure text. One shared default instance is
 * built when the class loads. The metrics come from the engine, not from the font, so GameEngine
 * must be obtainable at that point, and width and line height follow the engine's metrics.
 */
package javax.device.ui;

import com.telbelia.j2em.GameEngine;
import java.awt.Font;
import java.awt.FontMetrics;

public final class TextFont {

    private static final String[] FACE_NAMES = new String[]{"Default", "Monospaced", "Dialog"};
    private static final int[] STYLES = new int[]{Font.PLAIN, Font.BOLD, Font.ITALIC, Font.BOLD | Font.ITALIC};
    private static final int[] SIZES = new int[]{14, 12, 18};

    protected Font font;
    protected FontMetrics metrics;

    private int lineHeight;

    public final int getLineHeight() {
        return this.lineHeight;
    }

    public final int stringWidth(final String str) {
        return this.metrics.stringWidth(str);
    }

    private static final TextFont DEFAULT_FONT = new TextFont(0, 0, 8);

    public static TextFont getDefault() {
        return TextFont.DEFAULT_FONT;
    }

    private TextFont(int face, int style, int size) {
        this.font = new Font(FACE_NAMES[0], STYLES[0], SIZES[1]);
        this.metrics = GameEngine.getInstance().getFontMetrics();

        // Line height is ascent plus descent, without leading.
        this.lineHeight = this.metrics.getAscent() + this.metrics.getDescent();
    }
}
