/*
 * Drives the Room torrent DAO through add, read, a duplicate add, update, observation and delete
 * for one torrent id. Blocking calls run on a one-off worker thread, and the Single queries run on
 * the io scheduler. A Flowable subscribed before the add records every version of the row.
 */
package org.pridevex.libretorrent.core.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteConstraintException;
import android.net.Uri;

import androidx.room.EmptyResultSetException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.pridevex.libretorrent.core.model.data.entity.Torrent;
import org.pridevex.libretorrent.core.storage.dao.TorrentDao;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.subscribers.TestSubscriber;

@RunWith(RobolectricTestRunner.class)
public class TorrentDaoTest {

    /** Room refuses queries on the main thread, so the DAO is used from a worker as the app does. */
    private static <T> T onWorker(Callable<T> call) throws Exception {
        ExecutorService worker = Executors.newSingleThreadExecutor();
        try {
            // The 10-second cap stops a hung query from hanging the test; an exception thrown by
            // the call comes back wrapped in ExecutionException.
            return worker.submit(call).get(10, TimeUnit.SECONDS);
        } finally {
            // shutdownNow ends the worker even after a timeout, so no thread outlives the call.
            worker.shutdownNow();
        }
    }

    private static String lastName(TestSubscriber<Torrent> observed) {
        // Returns the name of the latest emitted row, or "" before any emission, so the polling
        // loop can compare without a null check.
        return observed.values().isEmpty() ? "" : observed.values().get(observed.values().size() - 1).name;
    }

    @Test
    public void torrentRowIsAddedReadObservedUpdatedAndDeleted() throws Exception {
        final TorrentDao dao = AppDatabase.getInstance(RuntimeEnvironment.getApplication()).torrentDao();
        final Torrent torrent = new Torrent("0123abcd", "magnet:?xt=urn:btih:0123abcd", true,
                Uri.parse("file:///sdcard/Download"), "ubuntu.iso", false, 1700000000000L, "browser");
        // Subscribing before the row exists is what makes the first recorded value the added row
        // and a later one the updated row.
        TestSubscriber<Torrent> observed = dao.observeTorrentById("0123abcd").test();

        onWorker(() -> { dao.add(torrent); return null; });
        Torrent read = onWorker(() -> dao.getTorrentById("0123abcd"));
        assertEquals("ubuntu.iso", read.name);
        assertEquals(Uri.parse("file:///sdcard/Download"), read.downloadPath);
        assertEquals("magnet:?xt=urn:btih:0123abcd", read.getMagnet());
        assertTrue(read.getFromMagnet());
        assertEquals("browser", read.from);
        assertEquals("ubuntu.iso", dao.getTorrentByIdSingle("0123abcd").subscribeOn(Schedulers.io()).blockingGet().name);
        // An id with no row makes the Single fail with EmptyResultSetException rather than emit
        // null.
        dao.getTorrentByIdSingle("absent").subscribeOn(Schedulers.io()).test().await().assertError(EmptyResultSetException.class);
        try {
            // A second insert with the same id must fail; the SQLiteConstraintException arrives as
            // the cause of the ExecutionException from onWorker.
            onWorker(() -> { dao.add(torrent); return null; });
            throw new AssertionError("a second row with the same id was added");
        } catch (java.util.concurrent.ExecutionException e) {
            assertTrue(e.getCause() instanceof SQLiteConstraintException);
        }

        read.name = "ubuntu-24.04.iso";
        read.manuallyPaused = true;
        // changed is a final alias of the edited row, so the lambdas below can capture it.
        final Torrent changed = read;
        onWorker(() -> { dao.update(changed); return null; });
        assertTrue(onWorker(() -> dao.getTorrentById("0123abcd")).manuallyPaused);
        // Emissions arrive asynchronously, so the loop polls every 20 ms for up to 5 seconds until
        // the update is seen, and the assertions below then check it.
        long deadline = System.currentTimeMillis() + 5000;
        while (!lastName(observed).equals("ubuntu-24.04.iso") && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertEquals("ubuntu.iso", observed.values().get(0).name);
        assertEquals("ubuntu-24.04.iso", lastName(observed));
        observed.dispose();

        onWorker(() -> { dao.delete(changed); return null; });
        // Once the row is deleted, getTorrentById returns null instead of throwing.
        assertNull(onWorker(() -> dao.getTorrentById("0123abcd")));
        // the database is the process's own; other tests in this JVM may have left their torrents
        assertTrue(onWorker(dao::getAllTorrents).stream().noneMatch(t -> t.id.equals("0123abcd")));
    }
}
