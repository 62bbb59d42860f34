/*
 * Tests that AgencyUtils.addTorrentTask turns a magnet link and a .torrent file into Torrent rows.
 * Each row is keyed by the lowercase hex info hash and stores the name, the magnet flag and the
 * source string passed in. A truncated file and a string that is not a magnet link add no row.
 * Rows appear asynchronously, so awaitRow polls the DAO from a worker thread.
 */
package com.common.unit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.pridevex.libretorrent.core.model.data.entity.Torrent;
import org.pridevex.libretorrent.core.storage.AppDatabase;
import org.pridevex.libretorrent.core.storage.dao.TorrentDao;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AgencyUtilsTest {

    /** Waits (off the main thread, as Room wants) for the row the add hands to the torrent table. */
    private static Torrent awaitRow(TorrentDao dao, String id) throws Exception {
        // Polls every 20 ms for up to 5 s and returns null if the row never appears; the outer get
        // caps the whole wait at 10 s.
        return Executors.newSingleThreadExecutor().submit(() -> {
            long deadline = System.currentTimeMillis() + 5000;
            Torrent torrent = dao.getTorrentById(id);
            while (torrent == null && System.currentTimeMillis() < deadline) {
                Thread.sleep(20);
                torrent = dao.getTorrentById(id);
            }
            return torrent;
        }).get(10, TimeUnit.SECONDS);
    }

    @Test
    public void magnetLinkAndTorrentFileBecomeTorrentRowsAndABrokenFileAddsNothing() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TorrentDao dao = AppDatabase.getInstance(activity).torrentDao();

        AgencyUtils.addTorrentTask(activity, "magnet:?xt=urn:btih:C12FE1C06BBA254A9DC9F519B335AA7C1367A88A&dn=Some+Film", "browser");
        // The expected id is the link's btih value in lowercase, and the dn value, with + read as
        // a space, becomes the name.
        Torrent magnet = awaitRow(dao, "c12fe1c06bba254a9dc9f519b335aa7c1367a88a");
        assertNotNull(magnet);
        assertEquals("Some Film", magnet.name);
        assertTrue(magnet.getFromMagnet());
        assertEquals("browser", magnet.from);

        // The info dictionary's bytes are kept apart because the expected id is the SHA-1 of
        // exactly these bytes, as they are written into the file.
        byte[] info = "d6:lengthi1024e4:name8:film.mkv12:piece lengthi16384e6:pieces40:0123456789012345678901234567890123456789e"
                .getBytes(StandardCharsets.US_ASCII);
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        file.write("d7:comment4:test10:created by4:tool13:creation datei1700000000e4:info".getBytes(StandardCharsets.US_ASCII));
        file.write(info);
        // Closes the outer dictionary opened by the leading d, with info as its last key.
        file.write('e');
        File torrentFile = new File(activity.getCacheDir(), "film.torrent");
        try (FileOutputStream out = new FileOutputStream(torrentFile)) {
            out.write(file.toByteArray());
        }
        StringBuilder hash = new StringBuilder();
        // Writes each digest byte as two lowercase hex digits, so the 20-byte SHA-1 becomes the
        // 40-character id that awaitRow looks up.
        for (byte b : MessageDigest.getInstance("SHA-1").digest(info)) {
            hash.append(String.format("%02x", b));
        }
        AgencyUtils.addTorrentTask(activity, Uri.fromFile(torrentFile), "seed");
        Torrent fromFile = awaitRow(dao, hash.toString());
        assertNotNull(fromFile);
        assertEquals("film.mkv", fromFile.name);
        assertFalse(fromFile.getFromMagnet());
        assertEquals("seed", fromFile.from);

        File broken = new File(activity.getCacheDir(), "broken.torrent");
        try (FileOutputStream out = new FileOutputStream(broken)) {
            // Ends inside the info dictionary, with no value after name and no closing e, so the
            // file can't be parsed.
            out.write("d4:infod4:name".getBytes(StandardCharsets.US_ASCII));
        }
        // The row count before the two bad adds, which must not change it; the count is read on a
        // worker because Room refuses queries on the main thread.
        int before = Executors.newSingleThreadExecutor().submit(dao::getAllTorrents).get(10, TimeUnit.SECONDS).size();
        AgencyUtils.addTorrentTask(activity, Uri.fromFile(broken), "copy");
        AgencyUtils.addTorrentTask(activity, "https://example.com/not-a-magnet", "browser");
        // There is no row to wait for, so a fixed 300 ms sleep gives the asynchronous adds time to
        // finish before the count is compared.
        Thread.sleep(300);
        assertEquals(before, Executors.newSingleThreadExecutor().submit(dao::getAllTorrents).get(10, TimeUnit.SECONDS).size());
    }
}
