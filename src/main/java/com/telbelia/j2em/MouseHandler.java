/*
 * Receives AWT mouse events from the game canvas. Press, release and drag return at once unless
 * setDisplayable has given the handler a Canvas target; the remaining callbacks are empty.
 */
package com.telbelia.j2em;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.device.ui.Canvas;

public final class MouseHandler implements MouseListener, MouseMotionListener {
    /**
     * Set by GameEngine.setDisplayable, and null whenever the current displayable is not a Canvas.
     */
    Canvas target = null;

    public final void mousePressed(MouseEvent evt) {
        if (this.target == null) return;

        // These are canvas component pixels, not scaled to the device screen size that the canvas
        // stretches.
        final int x = evt.getX();
        final int y = evt.getY();
    }

    public final void mouseReleased(MouseEvent evt) {
        if (this.target == null) return;

        final int x = evt.getX();
        final int y = evt.getY();
    }

    public final void mouseClicked(MouseEvent evt) {

    }

    public final void mouseEntered(MouseEvent evt) {

    }

    public final void mouseExited(MouseEvent evt) {

    }

    public final void mouseDragged(MouseEvent evt) {
        if (this.target == null) return;

        final int x = evt.getX();
        final int y = evt.getY();
    }

    public final void mouseMoved(MouseEvent evt) {
    }
}
