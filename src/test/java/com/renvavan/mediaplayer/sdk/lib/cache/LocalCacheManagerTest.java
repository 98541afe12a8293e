/*
 * Exercises the shared cache manager against real files in a temporary folder under Robolectric.
 * Each test rebuilds the singleton with newInstance before touching it, because the same object
 * persists between tests and must be pointed at a fresh folder and fresh limits. The helper cached
 * writes the data and map files of one entry and stamps the data file's time, which is the order
 * trimming follows. Trimming started by check or makeFileCacheSafely finishes off the calling
 * thread, so those tests poll with await, while checkSpecFile and checkPair act before they
 * return.
 */
package com.renvavan.mediaplayer.sdk.lib.cache;

import static com.renvavan.mediaplayer.sdk.lib.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.RejectedExecutionException;

@RunWith(RobolectricTestRunner.class)
public class LocalCacheManagerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * One instance serves every test, and newInstance is what resets it.
     */
    private final LocalCacheManager manager = LocalCacheManager.getSingleton();

    /** Writes the data and map files of a video, last used at the given time. */
    private File cached(String id, int size, long lastUsed) throws IOException {
        // Writes size zero bytes, so a size of 0 leaves an empty data file. Only the data file
        // gets the time below; the map file keeps its creation time.
        File data = new File(manager.getVideoDataPath(id));
        try (FileOutputStream out = new FileOutputStream(data)) {
            out.write(new byte[size]);
        }
        new File(manager.getVideoMapPath(id)).createNewFile();
        // Times are whole seconds apart (1000 s, 2000 s, 3000 s), so the order survives file
        // systems that keep modification times to the second.
        data.setLastModified(lastUsed);
        return data;
    }

    /**
     * True while either half is left, so a negated call holds only once both files are gone.
     */
    private boolean pairExists(String id) {
        return new File(manager.getVideoDataPath(id)).exists() || new File(manager.getVideoMapPath(id)).exists();
    }

    @Test
    public void pathsAreNamedByTheKeyOfTheId() throws IOException {
        manager.newInstance(context);
        // With no folder given, the cache lives in video-cache under the app cache folder.
        String dir = new File(context.getCacheDir(), "video-cache").getPath();
        String data = manager.getVideoDataPath("http://a/b.mp4");
        assertEquals(data, manager.getVideoDataPath("http://a/b.mp4"));
        assertNotEquals(data, manager.getVideoDataPath("http://a/c.mp4"));
        assertTrue(data.startsWith(dir + "/") && data.endsWith(".dat"));
        assertEquals(data.replace(".dat", ".map"), manager.getVideoMapPath("http://a/b.mp4"));
        // The name is 32 lowercase hex digits. It is the same for the same id and different for
        // another, and the map file differs only in its extension.
        assertTrue(new File(data).getName().matches("[0-9a-f]{32}\\.dat"));
    }

    @Test
    public void checkTrimsToTheCountLeastRecentlyUsedFirst() throws IOException {
        // The int overload limits the number of entries: three entries over a limit of 2 drop the
        // oldest one.
        manager.newInstance(context, folder.getRoot().getPath(), 2);
        cached("old", 1, 1000_000L);
        cached("mid", 1, 2000_000L);
        cached("new", 1, 3000_000L);
        manager.check();
        // check trims off the calling thread, so the test polls.
        await(() -> !pairExists("old"));
        assertTrue(pairExists("mid") && pairExists("new"));
    }

    @Test
    public void checkTrimsToTheSize() throws IOException {
        // The long overload limits total bytes: 60 + 60 = 120 exceeds 100, and removing the oldest
        // 60 leaves 60.
        manager.newInstance(context, folder.getRoot().getPath(), 100L);
        cached("old", 60, 1000_000L);
        cached("new", 60, 2000_000L);
        manager.check();
        await(() -> !pairExists("old"));
        assertTrue(pairExists("new"));
    }

    @Test
    public void makeFileCacheSafelyMarksTheFileUsedThenTrims() throws IOException {
        manager.newInstance(context, folder.getRoot().getPath(), 2);
        cached("a", 1, 1000_000L);
        cached("b", 1, 2000_000L);
        cached("c", 1, 3000_000L);
        // Marking a as used makes b the oldest of three, so b is the entry trimmed to get back to
        // the count of 2.
        manager.makeFileCacheSafely("a");
        await(() -> !pairExists("b"));
        assertTrue(pairExists("a") && pairExists("c"));
    }

    @Test
    public void emptyFilesAndHalfPairsAreDropped() throws IOException {
        manager.newInstance(context, folder.getRoot().getPath(), 10);
        cached("empty", 0, 1000_000L);
        cached("full", 5, 1000_000L);
        // An empty data file loses both halves at once, with no waiting; a non-empty one keeps its
        // map.
        manager.checkSpecFile("empty");
        manager.checkSpecFile("full");
        assertFalse(pairExists("empty"));
        assertTrue(new File(manager.getVideoMapPath("full")).exists());

        cached("noData", 5, 1000_000L);
        new File(manager.getVideoDataPath("noData")).delete();
        cached("noMap", 5, 1000_000L);
        new File(manager.getVideoMapPath("noMap")).delete();
        // A pair missing either half loses the other half, while a whole pair is kept.
        manager.checkPair("noData");
        manager.checkPair("noMap");
        manager.checkPair("full");
        assertFalse(pairExists("noData") || pairExists("noMap"));
        assertTrue(new File(manager.getVideoDataPath("full")).exists());
    }

    @Test
    public void cleanCacheEmptiesEveryBuiltFolder() throws IOException {
        File first = folder.newFolder("first");
        manager.newInstance(context, first.getPath(), 10);
        cached("a", 1, 1000_000L);
        // The second folder does not exist yet; building the manager on it creates it, since
        // cached then writes there.
        manager.newInstance(context, folder.getRoot().getPath() + "/second", 10);
        cached("b", 1, 1000_000L);
        // Removes the folders of both builds, not only the current one.
        manager.cleanCache();
        assertFalse(first.exists());
        assertFalse(new File(folder.getRoot(), "second").exists());
    }

    @Test
    public void rebuildingShutsTheOldTrimmerDown() throws Exception {
        manager.newInstance(context, folder.getRoot().getPath(), 10);
        Field cacheField = LocalCacheManager.class.getDeclaredField("cache");
        Field configField = DiskCache.class.getDeclaredField("config");
        cacheField.setAccessible(true);
        configField.setAccessible(true);
        // Reaches the current build's trimmer through the private fields cache and config.
        CacheTrimmer old = ((CacheConfig) configField.get(cacheField.get(manager))).trimmer;
        manager.newInstance(context, folder.getRoot().getPath(), 10);
        // Rebuilding shuts the old trimmer's executor down, so later work handed to it is
        // rejected.
        assertThrows(RejectedExecutionException.class, () -> old.trim(folder.getRoot()));
    }
}
