/*
 * Checks ResourceLoader through its shared instance. A slashed name gives a stream that returns
 * the whole resource in one read, and a missing one gives null. A class that cannot be found
 * surfaces as ClassLookupException, not as a plain ClassNotFoundException.
 */
package com.telbelia.j2em.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;

import org.junit.Test;

public class ResourceLoaderTest {

    @Test
    public void findsASlashedResourceAndReadsItWhole() throws Exception {
        InputStream stream = ResourceLoader.getInstance().getResourceAsStream("/loading.txt");
        assertTrue(stream instanceof FullyReadInputStream);
        byte[] text = new byte[64];
        // A single read returns all 22 bytes.
        assertEquals(22, stream.read(text));
        assertEquals("Loading...\nPlease wait", new String(text, 0, 22, "UTF-8"));
        assertNull(ResourceLoader.getInstance().getResourceAsStream("/missing.txt"));
    }

    @Test(expected = ClassLookupException.class)
    public void aMissingClassIsAClassLookupException() throws Exception {
        ResourceLoader.getInstance().loadClass("app.NoSuchMIDlet");
    }
}
