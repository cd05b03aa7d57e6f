/*
 * Reports the screen size from ScreenConfig statically, so every displayable has the same size.
 */
package javax.device.ui;

import com.telbelia.j2em.ScreenConfig;

public class Displayable {

    public static int getHeight() {
        return ScreenConfig.screenHeight;
    }

    public static int getWidth() {
        return ScreenConfig.screenWidth;
    }
}
