/*
 * A Swing launcher window takes a MIDlet JAR path and a screen resolution, from its fields or from
 * command-line flags, and starts the emulator. main stores the arguments statically and builds the
 * window on the event thread. The constructor lays out the controls, registers the window as the
 * engine's shutdown listener, applies the flags, may redirect console output into the text area,
 * and may launch at once. launch puts the JAR on the loader's class path, reads the MIDlet-1
 * manifest entry for name, icon and class, configures the shared GameEngine, and opens a
 * DeviceFrame before loading the MIDlet. onShutdown unloads the MIDlet and closes that frame.
 */
package com.telbelia.j2em.app;

import com.telbelia.j2em.GameEngine;
import com.telbelia.j2em.ShutdownListener;
import com.telbelia.j2em.loader.ClassPathUtil;

import java.awt.EventQueue;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.UIManager;

public class App extends JFrame
  implements ShutdownListener
{
  /**
   * Window showing the emulated screen; it is created by each launch and disposed in onShutdown.
   */
  private DeviceFrame deviceFrame;
  /**
   * Shared engine singleton; this window receives its shutdown callbacks.
   */
  private GameEngine emulator;
  /**
   * Set by the -autorun flag, which makes the constructor call launch straight away.
   */
  private boolean autorun;
  private JButton startButton;
  private JLabel jarLabel;
  private JLabel resolutionLabel;
  private JPanel outputPanel;
  private JScrollPane outputScroll;
  private JTextField jarField;
  private JTextArea outputArea;
  private JTextField resolutionField;
  /**
   * Cleared by the -nout flag; while true, System.out and System.err are redirected into
   * outputArea.
   */
  private boolean showConsole = true;
  /**
   * Command-line arguments stored by main before the window is built, because the constructor
   * reads them through parseArgs.
   */
  private static String[] args;

  public App()
  {
    this.jarLabel = new JLabel();
    this.jarField = new JTextField();
    this.startButton = new JButton();
    this.resolutionLabel = new JLabel();
    this.resolutionField = new JTextField();
    this.outputPanel = new JPanel();
    this.outputScroll = new JScrollPane();
    this.outputArea = new JTextArea();

    // Closing the launcher ends the whole JVM, including any running MIDlet.
    setDefaultCloseOperation(EXIT_ON_CLOSE);

    this.jarLabel.setText("JAR");

    this.startButton.setText("Start");
    this.startButton.addActionListener(new ButtonListener(this));

    this.resolutionLabel.setText("Resolución");

    // Default resolution, which launch parses as width 240 and height 320.
    this.resolutionField.setText("240x320");

    this.outputPanel.setBorder(BorderFactory.createTitledBorder("Output"));

    this.outputArea.setColumns(20);
    this.outputArea.setRows(5);
    this.outputScroll.setViewportView(this.outputArea);

    GroupLayout outputLayout = new GroupLayout(this.outputPanel);
    this.outputPanel.setLayout(outputLayout);
    // The output area starts at a preferred 315 by 260 pixels and can stretch without limit both
    // ways.
    outputLayout.setHorizontalGroup(outputLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
      .addComponent(this.outputScroll, GroupLayout.DEFAULT_SIZE, 315, Short.MAX_VALUE));

    outputLayout.setVerticalGroup(outputLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
      .addComponent(this.outputScroll, GroupLayout.DEFAULT_SIZE, 260, Short.MAX_VALUE));

    GroupLayout contentLayout = new GroupLayout(getContentPane());

    getContentPane().setLayout(contentLayout);
    // There are two rows: the JAR label and field, then the resolution label, a fixed 74-pixel
    // field and the Start button pushed right by a stretchable gap. The output panel spans the
    // full width below them.
    contentLayout.setHorizontalGroup(contentLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
      .addGroup(contentLayout.createSequentialGroup()
      .addContainerGap()
      .addGroup(contentLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
      .addGroup(contentLayout.createSequentialGroup()
      .addComponent(this.jarLabel)
      .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
      .addComponent(this.jarField, GroupLayout.DEFAULT_SIZE, 284, Short.MAX_VALUE))
      .addGroup(contentLayout.createSequentialGroup()
      .addComponent(this.resolutionLabel)
      .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
      .addComponent(this.resolutionField, GroupLayout.PREFERRED_SIZE, 74, GroupLayout.PREFERRED_SIZE)
      .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 115, Short.MAX_VALUE)
      .addComponent(this.startButton)))
      .addContainerGap())
      .addComponent(this.outputPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));

    contentLayout.setVerticalGroup(contentLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
      .addGroup(contentLayout.createSequentialGroup()
      .addContainerGap()
      .addGroup(contentLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
      .addComponent(this.jarLabel)
      .addComponent(this.jarField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
      .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
      .addGroup(contentLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
      .addComponent(this.resolutionLabel)
      .addComponent(this.resolutionField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
      .addComponent(this.startButton))
      .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
      .addComponent(this.outputPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

    // pack sizes the window from the preferred sizes the layouts above produce, so it must come
    // after them.
    pack();

    setTitle("J2eMulator v0.7");

    this.emulator = GameEngine.getInstance();

    this.emulator.setShutdownListener(this);

    // Flags are applied only once the fields exist, so -jar: and -res: can overwrite their text.
    // This also happens before the console and autorun checks below, which depend on the flags.
    parseArgs(args);

    // From here on, all console output, including stack traces printed by launch, appears in the
    // Output panel.
    if (this.showConsole) {
      PrintStream output = new PrintStream(new TextAreaOutputStream(this.outputArea));
      System.setOut(output);
      System.setErr(output);
    }

    if (this.autorun)
      launch();
  }

  final void launch()
  {
    // The JAR is added to the class path before its manifest is read; if adding fails, the trace
    // is printed and launch carries on.
    File jar = new File(this.jarField.getText());
    try {
      ClassPathUtil.addToSystemClassPath(jar);
    }
    catch (IOException e) {
      e.printStackTrace();
    }
    // The resolution must be WIDTHxHEIGHT: "176x208" splits into "176" and "208", giving width 176
    // and height 208.
    String[] resolution = this.resolutionField.getText().split("x");

    int width = Integer.parseInt(resolution[0]);
    int height = Integer.parseInt(resolution[1]);
    BufferedImage icon = null;

    JarFile archive = null;
    Manifest manifest = null;
    try {
      // If opening the archive or reading its manifest fails, launch ends here with nothing
      // started.
      manifest = (archive = new JarFile(jar)).getManifest();
    }
    catch (IOException e)
    {
      e.printStackTrace();
      return;
    }

    // MIDlet-1: name, icon, class
    Attributes attributes = manifest.getMainAttributes();
    // For example, "MIDlet-1: Game, /icon.png, game.Main" yields name Game, icon path /icon.png
    // and class game.Main, each trimmed.
    String[] midletInfo = attributes.getValue("MIDlet-1").split(",");
    String midletName = midletInfo[0].trim();
    try
    {
      String iconPath;
      // An empty icon field skips the lookup. A leading slash is dropped because archive entries
      // are named without one, so /icon.png is looked up as icon.png.
      if ((iconPath = midletInfo[1].trim()).length() > 0) {
        if (iconPath.charAt(0) == '/') {
          iconPath = iconPath.substring(1);
        }
        ZipEntry iconEntry;
        // A missing entry or an unreadable image leaves icon null.
        if ((iconEntry = archive.getEntry(iconPath)) != null)
          icon = ImageIO.read(archive.getInputStream(iconEntry));
      }
    }
    catch (IOException e) {
      // the icon is optional
    }
    try {
      // The archive is closed once the icon is read; the manifest object is already in memory and
      // is still used below.
      archive.close();
    }
    catch (IOException e) {
      e.printStackTrace();
    }
    String midletClass = midletInfo[2].trim();

    // Resources are looked up through a pattern under the MIDlet's name, e.g. rs/Game/%s.rs for
    // the MIDlet Game.
    GameEngine.getInstance().setResourcePattern("rs/" + midletName + "/%s.rs");
    // The engine's screen size is set before the DeviceFrame is built, because that frame reads
    // ScreenConfig's width and height once, in its constructor.
    GameEngine.getInstance().setScreenSize(width, height);
    this.deviceFrame = new DeviceFrame();
    this.deviceFrame.setTitle(midletName);
    this.deviceFrame.setIconImage(icon);
    // The manifest is given to the engine before the MIDlet class is loaded by name.
    GameEngine.getInstance().setManifest(manifest);
    GameEngine.getInstance().loadMidlet(midletClass);
  }

  /**
   * Recognises -jar:PATH, -res:WxH, -autorun and -nout by prefix and ignores other arguments. When
   * a flag is repeated, its last value wins; e.g. -res:128x160 sets the field to 128x160.
   */
  private void parseArgs(String[] args)
  {
    for (int i = 0; i < args.length; i++) {
      String arg = args[i];
      if (arg.startsWith("-jar:"))
        this.jarField.setText(arg.substring("-jar:".length()));
      else if (arg.startsWith("-res:"))
        this.resolutionField.setText(arg.substring("-res:".length()));
      else if (arg.startsWith("-autorun"))
        this.autorun = true;
      else if (arg.startsWith("-nout")) {
        this.showConsole = false;
      }
    }
  }

  public static void main(String[] args)
  {
    // Stored for the constructor, which runs later on the event thread.
    App.args = args;
    try {
      // If the system look and feel cannot be set, the trace is printed and the default stays.
      UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
    }
    catch (Exception e) {
      e.printStackTrace();
    }

    // The window is built and shown on the event dispatch thread.
    EventQueue.invokeLater(new AppLauncher());
  }

  @Override
  public final void onShutdown()
  {
    GameEngine.getInstance().unloadMidlet();
    this.deviceFrame.dispose();
  }
}
