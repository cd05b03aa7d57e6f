package com.telbelia.j2em.standalone;

import static org.junit.Assert.assertEquals;

import java.awt.Frame;
import java.io.File;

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
}
