/*
 * Standalone desktop entry point. main wraps a GameCanvas in a window and configures the engine
 * singleton from game-info.json, command-line options and a jar manifest, then starts the MIDlet.
 * All settings go through the shared GameInfo singleton, which readManifest overwrites. They are
 * read back only after every argument is handled, so later steps see the final title, icon, class
 * name and screen size. The frame must be visible before buildScanlineOverlay runs, because the
 * window insets are only real once the frame has a native peer.
 */
package com.telbelia.j2em.standalone;

import com.telbelia.j2em.GameCanvas;
import com.telbelia.j2em.GameEngine;
import com.telbelia.j2em.ShutdownListener;
import com.telbelia.j2em.loader.ClassPathUtil;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import javax.imageio.ImageIO;
import javax.swing.JFrame;

public class Launcher extends JFrame implements ShutdownListener {

    private GameEngine engine = GameEngine.getInstance();

    private GameCanvas view = new GameCanvas(true);

    private int width;
    private int height;

    public Launcher() {
        super();

        this.getContentPane().add(view);
        this.setResizable(false);
        this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    }

    private BufferedImage loadImage(String fileName) {
        try {
            // Class.getResourceAsStream resolves a name without a leading slash relative to this
            // class's package, so the slash makes the lookup start at the classpath root.
            if (!fileName.startsWith("/")) {
                fileName = "/" + fileName;
            }
            try (InputStream stream = getClass().getResourceAsStream(fileName)) {
                return ImageIO.read(stream);
            }
        } catch (Exception ignored) {
        }
        // A missing resource or a decode error ends in the catch, so the caller gets null instead
        // of an exception.
        return null;
    }

    private void buildScanlineOverlay() {
        // resize frame window
        Insets insets = this.getInsets();
        // Insets cover the frame border and title bar, so adding them makes the content area
        // exactly width by height.
        this.setSize(width + insets.left + insets.right, height + insets.top + insets.bottom);

        // create overlay
        BufferedImage overlay = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = overlay.createGraphics();

        // create scanline effect (every second line)
        graphics.setColor(new Color(0.0F, 0.0F, 0.0F, 0.3F));
        // Darkens every odd row at 30% opacity; a 640-pixel height gives rows 1, 3, ... 639, which
        // is 320 lines.
        for (int i = 1; i < height; i += 2) {
            graphics.fillRect(0, i, width, 1);
        }

        view.setOverlay(overlay);
    }

    private static boolean isNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private void loadJar(String jarFile) {
        try {
            // With "*", the first name ending in .jar is taken, in whatever order File.list
            // returns. If no name matches, the value stays "*".
            if (jarFile.equals("*")) {
                // *.jar
                for (String file : new File(".").list()) {
                    if (file.toLowerCase().endsWith(".jar")) {
                        jarFile = file;
                        break;
                    }
                }
            } else if (!jarFile.toLowerCase().endsWith(".jar")) {
                // "*.jar"
                jarFile += ".jar";
            }

            File jar = new File(jarFile);
            // The jar joins the system class path before its manifest is read, so classes inside
            // it can be loaded by name.
            ClassPathUtil.addToSystemClassPath(jar);
            try (JarFile archive = new JarFile(jar)) {
                readManifest(archive.getManifest());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void readManifest(Manifest manifest) {
        if (manifest == null) return;

        GameEngine.getInstance().setManifest(manifest);

        // get manifest values
        Attributes attr = manifest.getMainAttributes();
        final GameInfo info = GameInfo.getInstance();
        // Manifest values replace the JSON title and icon outright, even when the attribute is
        // absent.
        info.midlet.title = attr.getValue("MIDlet-Name");
        info.midlet.icon = attr.getValue("MIDlet-Icon");
        String name = attr.getValue("MIDlet-1");

        // split value
        String[] midletData = name.split(",");

        // MIDlet-1 is split on commas: "Foo, /i.png, com.x.Main" gives title "Foo" and icon
        // "/i.png" when those attributes are missing, and the class name "com.x.Main" in every
        // case.
        if (isNullOrEmpty(info.midlet.title)) info.midlet.title = midletData[0].trim();
        if (isNullOrEmpty(info.midlet.icon)) info.midlet.icon = midletData[1].trim();
        info.midlet.name = midletData[2].trim();
    }

    public static void main(String[] args) {
        /* try to load a user defined launcher,
         * fallback to the default launcher */
        Launcher launcher = null;
        // This first getInstance call parses game-info.json. A named launcher must extend Launcher
        // and have an accessible no-argument constructor; any failure falls back to the default
        // launcher.
        String launcherName = GameInfo.getInstance().midlet.launcher;
        if (launcherName != null) {
            try {
                Class<?> launcherClass = Class.forName(launcherName);
                launcher = (Launcher) launcherClass.newInstance();
            } catch (Exception ignored) {
            }
        }

        if (launcher == null) {
            // standard launcher class
            launcher = new Launcher();
        }

        // apply user defined key mappings
        final GameInfo info = GameInfo.getInstance();
        if (info.keymap != null) {
            for (Map.Entry<String, String> entry : info.keymap.entrySet()) {
                // Each entry is passed value first, key second.
                launcher.engine.getKeyMapper().bind(entry.getValue(), entry.getKey());
            }
        }

        // cmd options (game jar, resolution, frame rate)
        if (args != null) {
            for (int i = 0; i < args.length; ++i) {
                String arg = args[i];
                // Options are handled in order. For example, -jar:game loads game.jar,
                // -res:176x208 sets the unscaled screen size, and -fps:30 sets the frame rate.
                if (arg.startsWith("-jar:")) {
                    launcher.loadJar(arg.substring(5));
                } else if (arg.startsWith("-res:")) {
                    String[] resArgs = arg.substring(5).split("x");
                    GameInfo.getInstance().screen.width = Integer.parseInt(resArgs[0]);
                    GameInfo.getInstance().screen.height = Integer.parseInt(resArgs[1]);
                } else if (arg.startsWith("-fps:")) {
                    int frameRate = Integer.parseInt(arg.substring(5));
                    launcher.engine.setFrameRate(frameRate);
                }
            }
        }

        // when there isn't a user defined
        // manifest, try to use the project's one
        if (launcher.engine.getManifest() == null) {
            // Used only when no jar supplied a manifest. A missing resource or a read error keeps
            // the settings from JSON and the arguments.
            try (InputStream stream = launcher.getClass().getResourceAsStream("/GAME-MANIFEST.MF")) {
                if (stream != null) {
                    // found resource; load
                    readManifest(new Manifest(stream));
                }
            } catch (IOException ignored) {
            }
        }

        // At 240 by 320 with scale 2, the content area is 480 by 640, while the engine keeps the
        // unscaled size.
        launcher.width = info.screen.width * info.screen.scale;
        launcher.height = info.screen.height * info.screen.scale;

        // Built after any manifest is read, so a manifest title names the folder; title Foo gives
        // rs/Foo/%s.rs.
        launcher.engine.setResourcePattern("rs/" + info.midlet.title + "/%s.rs");
        launcher.engine.setShutdownListener(launcher);
        launcher.engine.setScreenSize(info.screen.width, info.screen.height);

        if (info.midlet.title != null) {
            launcher.setTitle(info.midlet.title);
        }

        if (info.midlet.icon != null) {
            launcher.setIconImage(launcher.loadImage(info.midlet.icon));
        }

        launcher.setVisible(true);

        // fit window and add scanlines
        launcher.buildScanlineOverlay();

        launcher.view.requestFocus();

        // start engine
        launcher.engine.loadMidlet(info.midlet.name);
    }

    @Override
    public final void onShutdown() {
        System.exit(0);
    }
}
