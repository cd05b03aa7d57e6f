/*
 * Tests Fighter's pack lookup and bitmap font together with SceneRunner's text wrapping.
 * loadResource returns 1 and fills the static resourceData when an entry of that exact name is in
 * the pack, and 0 with null when it is not. Callers therefore read the bytes from shared static
 * state right after the call. The font measures each glyph with an 8-pixel advance and draws it as
 * a box.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.device.ui.Graphics;
import javax.device.ui.Image;

import org.junit.Test;

public class ResourceTest {

    /**
     * JUnit creates a new instance per test, so each test gets its own font read from /fontb.f.
     */
    private final Fighter font = new Fighter("/fontb.f");

    @Test
    public void packedEntriesAreFoundByName() throws Exception {
        assertEquals(1, Fighter.loadResource("/testpack", "three.bin"));
        assertArrayEquals("xyz".getBytes("US-ASCII"), Fighter.resourceData);
        assertEquals(1, Fighter.loadResource("/testpack", "words.txt"));
        assertEquals(21, Fighter.resourceData.length);
        // "three.bi" is a prefix of an entry name but is not found, so only an exact name matches,
        // and the earlier data is cleared.
        assertEquals(0, Fighter.loadResource("/testpack", "three.bi"));
        assertNull(Fighter.resourceData);
    }

    @Test
    public void textIsSplitAtLineFeedsAndWrappedToAWidth() {
        // A null pack reads the file on its own; width 0 turns wrapping off, so lines break only
        // at line feeds.
        assertArrayEquals(new String[] {"Loading...", "Please wait"},
                SceneRunner.loadWrappedText(null, "/loading.txt", font, 0, null));
        assertArrayEquals(new String[] {"ab cd efgh ijklmnop q"},
                SceneRunner.loadWrappedText("/testpack", "/words.txt", font, 0, null));
        // boxes advance 8 pixels: five to a 40-pixel line, broken at the last space
        assertArrayEquals(new String[] {"ab cd", "efgh", "ijkl", "mnop", "q"},
                SceneRunner.loadWrappedText("/testpack", "/words.txt", font, 40, null));
    }

    @Test
    public void bitmapFontMeasuresAndDrawsGlyphBoxes() {
        // advance 8 for each glyph but the last, which counts its width 6
        assertEquals(22, font.stringWidth("Mei"));
        // Seven glyphs: six advances of 8 plus the last glyph's 6 gives 54.
        assertEquals(8 * 6 + 6, font.stringWidth("Mei-Mei"));

        Image image = Image.createImage(240, 320);
        Graphics g = image.getGraphics();
        g.fillRect(0, 0, 240, 320);
        font.drawString(g, "Mei", 120, 100, 0x11);
        // centred on x 120, raised half the glyph height
        int[] row = new int[24];
        // Three glyphs 22 wide centred on 120 start at x 109, so reading from 108 leaves one
        // background pixel at each end; in each 8-pixel advance 6 columns are box and 2 are
        // background.
        image.bitmap.getRGB(108, 96, 24, 1, row, 0, 24);
        int[] expected = new int[24];
        for (int i = 1; i < 23; i++)
            expected[i] = (i - 1) % 8 < 6 ? 0xFFFFFFFF : 0xFF000000;
        expected[0] = expected[23] = 0xFF000000;
        assertArrayEquals(expected, row);
        // Column 110 is box colour from row 96 through 104, and background just above and below.
        assertEquals(0xFF000000, image.bitmap.getRGB(110, 95));
        assertEquals(0xFFFFFFFF, image.bitmap.getRGB(110, 104));
        assertEquals(0xFF000000, image.bitmap.getRGB(110, 105));
        // the clip is the whole image again
        assertArrayEquals(new int[] {0, 0, 240, 320}, new int[] {g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight()});
    }
}
