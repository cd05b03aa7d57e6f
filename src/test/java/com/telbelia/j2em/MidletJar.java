/*
 * Test helper that compiles a small MIDlet from source at run time, packs it into a jar with a
 * MIDlet manifest, and later checks that an engine is running it. build must run first: it writes
 * the class files into dir, and the jar step reads them back from there. assertRunning polls the
 * shared GameEngine for the probe's canvas, its colour and the record file the MIDlet wrote. It
 * then deletes that file and its directory, so a later run starts with no stored records.
 */
package com.telbelia.j2em;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.media.resource.BaseResource;
import javax.tools.ToolProvider;

/** Builds a MIDlet suite jar whose canvas fills the screen with 0x123456 and that saves {7, 8, 9} in store "probe". */
public final class MidletJar {

    /**
     * The MIDlet does its work in doRelease: it sets the canvas, creates store probe and adds one
     * three-byte record, then prints a line that tests wait for.
     */
    private static final String SOURCE = "package probe;\n"
            + "import javax.device.ui.*;\n"
            + "import javax.media.store.RecordStore;\n"
            + "public class ProbeMIDlet extends javax.media.resource.BaseResource {\n"
            + "    protected void doRelease() {\n"
            + "        Display.setDisplayable(new ProbeCanvas());\n"
            + "        try {\n"
            + "            RecordStore.openRecordStore(\"probe\", true).addRecord(new byte[] {7, 8, 9}, 0, 3);\n"
            + "        } catch (Exception e) {\n"
            + "            throw new RuntimeException(e);\n"
            + "        }\n"
            + "        System.out.println(\"probe started\");\n"
            + "    }\n"
            + "}\n"
            + "class ProbeCanvas extends Canvas {\n"
            + "    protected void paint(Graphics g) {\n"
            + "        g.setColor(0x123456);\n"
            + "        g.fillRect(0, 0, getWidth(), getHeight());\n"
            + "    }\n"
            + "}\n";

    public static File build(File dir, String name) throws Exception {
        File source = new File(dir, "probe/ProbeMIDlet.java");
        source.getParentFile().mkdirs();
        Files.write(source.toPath(), SOURCE.getBytes(StandardCharsets.UTF_8));
        // The emulator's classes are located through BaseResource's code source, a directory or a
        // jar, and used as the compile class path.
        String emulator = new File(BaseResource.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
        // The system compiler returns 0 on success; with no -d option it writes the class files
        // next to the source, where the jar step looks for them.
        if (ToolProvider.getSystemJavaCompiler().run(null, null, null, "-classpath", emulator, source.getPath()) != 0)
            throw new AssertionError("the probe MIDlet does not compile");

        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        manifest.getMainAttributes().putValue("MIDlet-Name", name);
        // MIDlet-1 lists name, icon and class; the icon field is left empty.
        manifest.getMainAttributes().putValue("MIDlet-1", name + ", , probe.ProbeMIDlet");
        File jar = new File(dir, name + ".jar");
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar), manifest)) {
            for (String type : new String[] {"ProbeMIDlet", "ProbeCanvas"}) {
                out.putNextEntry(new JarEntry("probe/" + type + ".class"));
                // Both classes come from the one source file, but each compiles to its own class
                // file, so both must be copied.
                out.write(Files.readAllBytes(new File(dir, "probe/" + type + ".class").toPath()));
            }
        }
        return jar;
    }

    /** Checks that the engine runs the probe from the jar, draws its screen and keeps its record under rs/name/. */
    public static void assertRunning(File jar, String name) throws Exception {
        GameEngine engine = GameEngine.getInstance();
        // Waits up to about five seconds for a displayable; if none appears, the next line throws
        // a NullPointerException.
        for (int i = 0; i < 500 && engine.getCurrentDisplayable() == null; i++) Thread.sleep(10);
        Class<?> canvas = engine.getCurrentDisplayable().getClass();
        org.junit.Assert.assertEquals("probe.ProbeCanvas", canvas.getName());
        // The canvas class must have been loaded from this jar, not from the test class path.
        org.junit.Assert.assertEquals(jar.toURI().toURL(), canvas.getProtectionDomain().getCodeSource().getLocation());

        for (int i = 0; i < 500 && engine.getBackBuffer().getRGB(10, 10) != 0xFF123456; i++) Thread.sleep(10);
        org.junit.Assert.assertEquals(0xFF123456, engine.getBackBuffer().getRGB(10, 10));

        File records = new File("rs/" + name + "/probe.rs");
        byte[] stored = Files.readAllBytes(records.toPath());
        // Only the last seven bytes are checked, a four-byte length of 3 and then the record,
        // whatever comes before them in the file.
        org.junit.Assert.assertArrayEquals(new byte[] {0, 0, 0, 3, 7, 8, 9}, java.util.Arrays.copyOfRange(stored, stored.length - 7, stored.length));
        records.delete();
        records.getParentFile().delete();
    }
}
