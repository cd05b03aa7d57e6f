/*
 * Tests the App window, which runs a MIDlet jar in a separate DeviceFrame and shows the run's
 * output in a text area. find polls all AWT frames for a showing one of the given type for about
 * five seconds and returns null if none appears. output walks a fixed path of components, so a
 * change to App's layout breaks it.
 */
package com.telbelia.j2em.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.io.File;

import javax.media.resource.BaseResource;
import javax.swing.JTextArea;

import com.telbelia.j2em.MidletJar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AppTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static <T> T find(Class<T> type) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            for (Frame frame : Frame.getFrames())
                if (type.isInstance(frame) && frame.isShowing()) return type.cast(frame);
            Thread.sleep(10);
        }
        return null;
    }

    private static String output(App app) {
        // The text area is the view of a scroll pane that is the first child of the content pane's
        // sixth component.
        return ((JTextArea) ((javax.swing.JScrollPane) ((javax.swing.JPanel) app.getContentPane().getComponent(5)).getComponent(0)).getViewport().getView()).getText();
    }

    @Test
    public void appRunsAMidletJarInADeviceWindowUntilItExits() throws Exception {
        File jar = MidletJar.build(folder.getRoot(), "AppProbe");
        // The -res size is checked below as the device window's content size.
        App.main(new String[] {"-jar:" + jar.getPath(), "-res:176x208", "-autorun"});

        final App app = find(App.class);
        DeviceFrame device = find(DeviceFrame.class);
        assertEquals("AppProbe", device.getTitle());
        // without a window manager both windows open at the same corner: uncover the device
        EventQueue.invokeAndWait(() -> app.setLocation(400, 0));
        EventQueue.invokeAndWait(device::validate);
        assertEquals(new Dimension(176, 208), device.getContentPane().getSize());
        MidletJar.assertRunning(jar, "AppProbe");

        assertTrue(output(app).contains("probe started"));

        // Shutting the MIDlet down must also dispose the device window.
        BaseResource.shutdown();
        assertFalse(device.isDisplayable());
    }

    @Test
    public void aMissingJarIsReportedInTheOutput() throws Exception {
        App.main(new String[] {"-jar:" + new File(folder.getRoot(), "missing.jar").getPath(), "-autorun"});
        App app = null;
        // Polls until some App window shows the missing file's name, since App windows from the
        // other test may still be open.
        for (int i = 0; i < 500 && app == null; i++, Thread.sleep(10))
            for (Frame frame : Frame.getFrames())
                if (frame instanceof App && frame.isShowing() && output((App) frame).contains("missing.jar")) app = (App) frame;
        assertNotNull(app);
        // it would hide the device window of the other test
        app.dispose();
    }
}
