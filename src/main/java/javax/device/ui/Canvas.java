/*
 * Base for screens that the engine paints and sends input to. Engine code calls the public final
 * dispatch methods, which forward to protected hooks that subclasses override. Only paint is
 * required; the other hooks do nothing by default. Static helpers translate between key names, key
 * codes and game actions, and forward repaint requests to the engine singleton, not to any one
 * canvas.
 */
package javax.device.ui;

import com.telbelia.j2em.GameEngine;
import com.telbelia.j2em.ScreenConfig;

public abstract class Canvas extends Displayable {

    static private String[] KEY_NAMES = {"NUM0", "NUM1", "NUM2", "NUM3", "NUM4", "NUM5", "NUM6", "NUM7", "NUM8", "NUM9", "UP",
            "DOWN", "LEFT", "RIGHT", "FIRE", "SK_LEFT", "SK_RIGHT", "STAR", "POUND"};

    /**
     * Matched by index with KEY_NAMES, so "UP" is -1 and "STAR" is 42.
     */
    public static final int[] KEY_CODES = {48, 49, 50, 51, 52, 53, 54, 55, 56, 57, -1, -2, -3, -4, -5, -6, -7, 42, 35};

    /**
     * A navigation key and its numeric counterpart share an action: both -1 ("UP") and 50 ("NUM2")
     * give 1. Codes not listed give 0.
     */
    public static int getGameAction(final int keyCode) {
        switch (keyCode) {
            case -1:
            case 50: {
                return 1;
            }
            case -2:
            case 56: {
                return 6;
            }
            case -3:
            case 52: {
                return 2;
            }
            case -4:
            case 54: {
                return 5;
            }
            case -5:
            case 53: {
                return 8;
            }
            case -6: {
                return 11;
            }
            case -7: {
                return 12;
            }
            case 35: {
                return 10;
            }
            case 42: {
                return 9;
            }
            default: {
                return 0;
            }
        }
    }

    public static int getKeyCode(final String keyName) {
        // An unknown name throws IllegalArgumentException; a null name throws NullPointerException
        // on the equals call.
        for (int i = 18; i >= 0; --i) {
            if (keyName.equals(Canvas.KEY_NAMES[i])) {
                return Canvas.KEY_CODES[i];
            }
        }
        throw new IllegalArgumentException();
    }

    protected void showNotify() {
    }

    public final void dispatchShow() {
        this.showNotify();
    }

    public static boolean isEnabled() {
        return ScreenConfig.enabled;
    }

    protected void keyPressed(final int keyCode) {
    }

    protected void keyReleased(final int keyCode) {
    }

    public final void dispatchKeyPressed(final int keyCode) {
        this.keyPressed(keyCode);
    }

    public final void dispatchKeyReleased(final int keyCode) {
        this.keyReleased(keyCode);
    }

    protected abstract void paint(final Graphics graphics);

    public final void dispatchPaint(final Graphics graphics) {
        this.paint(graphics);
    }

    public static void requestRepaint() {
        GameEngine.getInstance().requestRedraw();
    }

    public static void serviceRepaints() {
        GameEngine.getInstance().waitForEventThread();
    }

    protected void hideNotify() {

    }

    public final void dispatchHide() {
        hideNotify();
    }
}
