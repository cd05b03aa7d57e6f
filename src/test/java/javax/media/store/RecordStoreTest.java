/*
 * Checks that record stores persist to files named by the engine's resource pattern. The pattern
 * is a path with one %s, which each store name replaces. SceneRunner writes and reads whole record
 * lists, and RecordStore copies byte slices into records. A store opened twice from an existing
 * file must be one shared store. Each test sets the pattern first, because stores find their files
 * through it.
 */
package javax.media.store;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import com.telbelia.j2em.GameEngine;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import unnamed.SceneRunner;

public class RecordStoreTest {

    /**
     * TemporaryFolder gives each test a fresh directory, so files written by one test cannot be
     * read by another.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void recordsAreKeptOnDiskUnderTheGamesTitle() throws Exception {
        // The name replaces %s, so "scores" becomes rs/Fighters/scores.rs; those subdirectories do
        // not exist beforehand, so the first write must create them.
        GameEngine.getInstance().setResourcePattern(folder.getRoot() + "/rs/Fighters/%s.rs");
        File file = new File(folder.getRoot(), "rs/Fighters/scores.rs");

        SceneRunner.writeRecords("scores", new byte[][] {{1, 2}, {3}});
        assertTrue(file.isFile());
        // A second write replaces the store's contents: afterwards only the three new records read
        // back, none of the first two.
        SceneRunner.writeRecords("scores", new byte[][] {{4}, {5, 6}, {7}});
        assertArrayEquals(new byte[][] {{4}, {5, 6}, {7}}, SceneRunner.readRecords("scores"));

        // a store that is not open is read back from its file
        Files.copy(file.toPath(), new File(file.getParentFile(), "copy.rs").toPath());
        assertArrayEquals(new byte[][] {{4}, {5, 6}, {7}}, SceneRunner.readRecords("copy"));
        // A name with no file reads back as null rather than as an empty array.
        assertNull(SceneRunner.readRecords("missing"));
    }

    @Test
    public void recordsAreCopiedFromTheirOffset() throws Exception {
        GameEngine.getInstance().setResourcePattern(folder.getRoot() + "/%s.rs");
        RecordStore store = RecordStore.openRecordStore("slices", true);
        byte[] data = {0, 1, 2, 3, 4, 5};
        // Copies three bytes starting at index 2 of data, so the record holds {2, 3, 4}.
        int id = store.addRecord(data, 2, 3);
        assertArrayEquals(new byte[] {2, 3, 4}, store.getRecord(id));
        // Replaces the whole record with two bytes from index 1, shorter than before, so no byte
        // of the old three remains.
        store.setRecord(id, data, 1, 2);
        assertArrayEquals(new byte[] {1, 2}, store.getRecord(id));
    }

    @Test
    public void aStoreLoadedFromItsFileIsOneStoreForAllItsOpens() throws Exception {
        GameEngine.getInstance().setResourcePattern(folder.getRoot() + "/%s.rs");
        RecordStore.openRecordStore("written", true).addRecord(new byte[] {1}, 0, 1);
        // as after a restart: the file is there, the store is not open yet
        Files.copy(new File(folder.getRoot(), "written.rs").toPath(), new File(folder.getRoot(), "loaded.rs").toPath());
        // Both opens of "loaded" must return the same store, so a record added through first is
        // found under the same id through second.
        RecordStore first = RecordStore.openRecordStore("loaded", false);
        RecordStore second = RecordStore.openRecordStore("loaded", false);
        int id = first.addRecord(new byte[] {2}, 0, 1);
        assertArrayEquals(new byte[] {2}, second.getRecord(id));
    }
}
