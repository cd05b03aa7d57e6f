/*
 * Tests the standalone Launcher on probe jars built by MidletJar. The first test runs it in this
 * JVM, with the jar named without its .jar ending. The second starts a new JVM that keeps the
 * runtime's default system class loader, and passes once the child prints probe started. A daemon
 * timer destroys that process after 20 seconds, so a launcher that never exits cannot stall the
 * test run.
 */
package com.telbelia.j2em.standalone;

import static org.junit.Assert.assertEquals;

import java.awt.Frame;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Timer;
import java.util.TimerTask;

import com.telbelia.j2em.MidletJar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LauncherJarTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void launcherRunsTheMidletOfAJarNamedWithoutItsExtension() throws Exception {
        File jar = MidletJar.build(folder.getRoot(), "LauncherProbe");
        Launcher.main(new String[] {"-jar:" + jar.getPath().replace(".jar", "")});

        MidletJar.assertRunning(jar, "LauncherProbe");
        for (Frame frame : Frame.getFrames())
            if (frame instanceof Launcher) assertEquals("LauncherProbe", frame.getTitle());
    }

    @Test
    public void aJarIsAddedWhenTheSystemClassLoaderIsTheRuntimesOwn() throws Exception {
        File jar = MidletJar.build(folder.getRoot(), "PlainLoaderProbe");
        String java = System.getProperty("java.home") + "/bin/java";
        // The child runs in the temporary folder, so any files it writes land there.
        Process launcher = new ProcessBuilder(java, "--add-opens", "java.base/java.net=ALL-UNNAMED", "-cp", System.getProperty("java.class.path"),
                Launcher.class.getName(), "-jar:" + jar.getPath()).directory(folder.getRoot()).redirectErrorStream(true).start();
        // the launcher runs until it is stopped: the probe has 20 s to start
        new Timer(true).schedule(new TimerTask() {
            @Override
            public void run() {
                launcher.destroy();
            }
        }, 20000);
        try (BufferedReader output = new BufferedReader(new InputStreamReader(launcher.getInputStream()))) {
            String line;
            while ((line = output.readLine()) != null && !line.equals("probe started")) ;
            // readLine returns null once the process ends, so a launcher that exits or is
            // destroyed before the probe starts fails here.
            assertEquals("probe started", line);
        } finally {
            // Destroys the child in every case; the timer's later destroy then has no effect.
            launcher.destroy();
        }
    }
}
