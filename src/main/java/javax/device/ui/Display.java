/*
 * Static bridge to the engine: setDisplayable makes a screen current, and getDisplay returns the
 * storage field of the given resource.
 */
package javax.device.ui;

import com.telbelia.j2em.GameEngine;
import javax.media.resource.BaseResource;

public final class Display {

    public static Display getDisplay(final BaseResource resource) {
        return resource.storage;
    }

    public static void setDisplayable(Displayable displayable) {
        GameEngine.getInstance().setDisplayable(displayable);
    }
}
