/*
 * AWT canvas that shows the engine's fixed-size device frame scaled to the component size, through
 * its own ARGB back buffer. Each paint asks the engine to render, copies the engine frame in when
 * something was drawn, blits the buffer to the screen, lets the engine run one frame of tasks and
 * its sleep, then requests another repaint. Painting therefore drives the whole game loop.
 */
package com.telbelia.j2em;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.KeyListener;
import java.awt.image.BufferedImage;

public final class GameCanvas extends Canvas {
	
	BufferedImage backBuffer;
	
    private final KeyListener keyHandler = new CanvasKeyListener(this);
    
    private Image overlay;
    
    public GameCanvas(boolean fullscreen) {
        // Forces the engine constructor to run first, which sets the ScreenConfig size that
        // setBounds reads next.
        GameEngine.getInstance();
        setBounds(0, 0, ScreenConfig.screenWidth, ScreenConfig.screenHeight);
        addKeyListener(this.keyHandler);
        addMouseListener(GameEngine.getInstance().mouseHandler);
        addMouseMotionListener(GameEngine.getInstance().mouseHandler);
    }
    
    public final void setOverlay(final Image image) {
        this.overlay = image;
    }
    
    public final void paint(final Graphics g) {
        // Rebuilt on first paint and on every resize, cleared to black so no uninitialised pixels
        // show.
        if (this.backBuffer == null || this.backBuffer.getWidth() != this.getWidth() || this.backBuffer.getHeight() != this.getHeight()) {
            this.backBuffer = new BufferedImage(this.getWidth(), this.getHeight(), BufferedImage.TYPE_INT_ARGB);
            final Graphics2D graphics = this.backBuffer.createGraphics();
            graphics.setColor(Color.black);
            graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
        }
        final Graphics bufferGraphics = this.backBuffer.getGraphics();
        // When nothing was redrawn, the buffer keeps the previous frame and is shown again
        // unchanged.
        if (GameEngine.getInstance().renderFrame()) {
            bufferGraphics.drawImage(GameEngine.getInstance().getBackBuffer(), 0, 0, this.getWidth(), this.getHeight(), null);
            if (this.overlay != null) {
                // The overlay is drawn at its own size at the origin, not scaled like the frame.
                bufferGraphics.drawImage(this.overlay, 0, 0, null);
            }
        }
        bufferGraphics.dispose();
        g.drawImage(this.backBuffer, 0, 0, null);
        GameEngine.getInstance().pumpFrame();
        // Queues the next paint, so the loop continues for as long as the canvas is displayed.
        this.repaint();
    }
    
    /**
     * Overridden so AWT's default clear-before-paint is skipped, which avoids a blank flash each
     * frame.
     */
    public final void update(final Graphics graphics) {
        this.paint(graphics);
    }

}
