/*
 * Singleton core that owns the emulated screen image, the current displayable, the key and mouse
 * adapters and the loaded midlet resource. The AWT canvas calls renderFrame, which under a lock
 * paints the current Canvas into the screen image only when a redraw was requested, then wakes
 * every thread blocked in waitForEventThread. The canvas then calls pumpFrame, which runs the task
 * queue, at most one pending Runnable, and sleeps out the rest of the frame delay. Screen size
 * lives in ScreenConfig and is read by the canvas when it is built.
 */
package com.telbelia.j2em;

import com.telbelia.j2em.loader.ResourceLoader;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.LinkedList;
import java.util.Locale;
import java.util.jar.Manifest;

import javax.device.ui.Canvas;
import javax.device.ui.Displayable;
import javax.device.ui.Image;
import javax.media.resource.BaseResource;
import javax.media.resource.ResourceException;

public final class GameEngine {
    private Object lock = new Object();
    
    private int frameRate = 0;
    /**
     * Evaluated once at construction while frameRate is 0, so it starts at 0 and pumpFrame only
     * yields until setFrameRate is called.
     */
    private long frameDelayMs = frameRate != 0 ? 1000 / frameRate : 0;

    private Image frame;

    KeyMapper keyMapper;

    /**
     * Polled one entry per frame in pumpFrame, under its own monitor rather than the render lock.
     */
    private final LinkedList pendingTasks = new LinkedList();
    
    private BaseResource midlet;

    private Displayable displayable;
    private Canvas currentDisplayable;

    private boolean needsRedraw;

    private boolean running = false;

    private Manifest manifest;
    private ShutdownListener shutdownListener;

    private String resourcePattern;

    MouseHandler mouseHandler;

    private static GameEngine instance;

    /**
     * Creates the engine on the first call; every later call returns that same object.
     */
    public static GameEngine getInstance() {
        if (instance == null) return instance = new GameEngine();
        return instance;
    }

    private GameEngine() {
    	ScreenConfig.paused = false;
        System.setProperty("microedition.configuration", "cdc");
        System.setProperty("microedition.encoding", "UTF-8");
        System.setProperty("microedition.locale", Locale.getDefault().toLanguageTag());
        System.setProperty("microedition.platform", "J2eM");
        // Default device screen of 240 by 320, also allocating the first frame image.
        setScreenSize(240, 320);
        displayable = null;
        needsRedraw = true;
        keyMapper = new KeyMapper();
        mouseHandler = new MouseHandler();
    }
    
    public final KeyMapper getKeyMapper() {
        return keyMapper;
    }
    
    public final Manifest getManifest() {
        return manifest;
    }

    public final void setManifest(Manifest manifest) {
        this.manifest = manifest;
    }

    public final void setFrameRate(int rate) {
        this.frameRate = rate;
        // Integer division: a rate of 25 gives 40 ms per frame, and a rate of 0 throws
        // ArithmeticException.
        this.frameDelayMs = 1000 / rate;
    }
    
    public final void loadMidlet(String className) {
        // Only one midlet can be loaded; later calls are ignored until unloadMidlet clears it.
        if (this.midlet != null) {
            return;
        }
        try 
        {
        	// Any failure, such as a missing class or a failed cast, is printed and leaves midlet
        	// null, so nothing is started.
        	this.midlet = (BaseResource)ResourceLoader.getInstance().loadClass(className).newInstance();
        } 
       
        catch (Exception error) {
           error.printStackTrace();           
        }

        if (this.midlet != null) {
        	try 
            {
                this.running = true;
                this.midlet.release();
            } 
           
            catch (ResourceException error) {
               error.printStackTrace();
            }
        
        }
    }
    
    public final void unloadMidlet() {
        // Does nothing unless a midlet is running; otherwise drops its storage and the midlet
        // reference.
        if (running) {
            running = false;
            this.midlet.storage = null;
            this.midlet = null;
        }
    }

    public final void setScreenSize(int width, int height) {
        ScreenConfig.screenWidth = width;
        ScreenConfig.screenHeight = height;
        // Replaces the frame image, so getBackBuffer returns the new bitmap from now on.
        this.frame = Image.createImage(ScreenConfig.screenWidth, ScreenConfig.screenHeight);
        Graphics2D igraphics = this.frame.bitmap.createGraphics();
        igraphics.setColor(Color.black);
        igraphics.fillRect(0, 0, width, height);
    }

    public final BufferedImage getBackBuffer() {
        return this.frame.bitmap;
    }

    public final void setDisplayable(Displayable displayable) {
        final Canvas previous = this.currentDisplayable;
        this.displayable = displayable;
        // A non-Canvas displayable leaves currentDisplayable null, so renderFrame draws nothing
        // and the mouse handler loses its target.
        this.currentDisplayable = (displayable instanceof Canvas)?(Canvas)displayable:null;

        this.mouseHandler.target = this.currentDisplayable;

        if (this.currentDisplayable != null){
            // The new Canvas is shown before the previous one is hidden.
            this.currentDisplayable.dispatchShow();
        }
        if (previous != null){
            previous.dispatchHide();
        }
    }

    public final Canvas getCurrentDisplayable() {
        return this.currentDisplayable;
    }

    public final FontMetrics getFontMetrics() {
        return this.frame.bitmap.getGraphics().getFontMetrics();
    }

    public final void requestRedraw() {
        this.needsRedraw = true;
    }

    public final void waitForEventThread() {
        synchronized (this.lock) {
            // Never block the AWT event thread.
            if ("AWT-EventQueue-0".equals(Thread.currentThread().getName())) return;

            try {
                // Woken by renderFrame's notifyAll on every paint, whether or not anything was
                // drawn.
                this.lock.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public final void setResourcePattern(final String pattern) {
        this.resourcePattern = pattern;
    }

    public final File resolveFile(final String path) {
        // The pattern is a format string; for example "res/%s" with "a.png" resolves to
        // "res/a.png".
        return new File(String.format(Locale.ENGLISH, this.resourcePattern, path));
    }

    public final void setShutdownListener(ShutdownListener listener) {
        shutdownListener = listener;
    }

    public final void shutdown() {
        // The listener runs before running is cleared.
        if (shutdownListener != null) shutdownListener.onShutdown();
        this.running = false;
    }

    final boolean renderFrame() {
        boolean rendering = false;
        synchronized (this.lock) {
            final Canvas displayable = this.currentDisplayable;
            if (displayable != null && this.needsRedraw) {
                // Cleared before painting, so a requestRedraw made during dispatchPaint stays set
                // for the next frame.
                this.needsRedraw = false;
                displayable.dispatchPaint(this.frame.getGraphics());
                rendering = true;
            }
            this.lock.notifyAll();
        }
        return rendering;
    }

    final void pumpFrame() {

        try {
            // The deadline is taken before the task work, so time spent in tasks counts toward the
            // frame.
            final long deadline = System.currentTimeMillis() + frameDelayMs;

            com.telbelia.j2em.task.TaskQueue.runAll();
            synchronized (this.pendingTasks) {
                final Runnable runnable = (Runnable)this.pendingTasks.poll();
                if (runnable != null) {
                    runnable.run();
                }

            }
            if (frameDelayMs != 0) {
                final long now =  System.currentTimeMillis();
                long timeoutMs = deadline - now;
                // With a 40 ms delay and tasks taking 55 ms, the timeout is -15 and becomes a 1 ms
                // sleep.
                if (timeoutMs <= 0) {   timeoutMs = 1; }
                Thread.sleep(timeoutMs);
            }
            else {
                // With no frame rate set, the thread only yields between frames.
                Thread.sleep(0);
            }
        } 
        catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
