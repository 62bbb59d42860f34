package com.common.unit;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import org.pridevex.libretorrent.core.model.data.entity.Torrent;
import org.pridevex.libretorrent.core.model.data.metainfo.TorrentMetaInfo;
import org.pridevex.libretorrent.core.storage.AppDatabase;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

/**
 * The way from the browser, my files and the new-task dialog into the torrent part: a magnet link or a
 * .torrent file becomes a row of the torrent table, which the torrent lists observe.
 */
public class AgencyUtils {
    private static final String TAG = "AgencyUtils";
    private static final String BTIH_PREFIX = "urn:btih:";

    /** A magnet link: the torrent is added under its info hash and named by its "dn" parameter. */
    public static void addTorrentTask(Activity activity, String magnet, String from) {
        // The application context, so the background work keeps no Activity alive.
        final Context appContext = activity.getApplicationContext();
        String hash = null;
        String name = null;
        // Without '?' the whole link is parsed, then rejected below.
        int query = magnet.indexOf('?');
        for (String parameter : magnet.substring(query + 1).split("&")) {
            int equals = parameter.indexOf('=');
            if (equals < 0) {
                continue;
            }
            String key = parameter.substring(0, equals);
            // URLDecoder also turns '+' into a space.
            String value = decode(parameter.substring(equals + 1));
            // The prefix is matched regardless of case and the hash is kept lower-case; keys are
            // matched exactly. A repeated xt or dn keeps the last one.
            if (key.equals("xt") && value.toLowerCase().startsWith(BTIH_PREFIX)) {
                hash = value.substring(BTIH_PREFIX.length()).toLowerCase();
            } else if (key.equals("dn")) {
                name = value;
            }
        }
        if (query < 0 || hash == null || hash.isEmpty()) {
            Log.e(TAG, "Not a magnet link: " + magnet);
            return;
        }
        final Torrent torrent = new Torrent(hash, magnet, true, downloadPath(appContext),
                name == null ? hash : name, false, System.currentTimeMillis(), from);
        // The database write runs on the io scheduler; a failure is only logged and the caller is
        // not told.
        Completable.fromAction(() -> AppDatabase.getInstance(appContext).torrentDao().add(torrent))
                .subscribeOn(Schedulers.io())
                .subscribe(() -> {
                }, e -> Log.e(TAG, "Adding torrent " + torrent.id + " failed", e));
    }

    /** A .torrent file: it is read, and the torrent is added under the hash of its info dictionary (a magnet: Uri, as NewTaskDialog passes, goes to the magnet form). */
    public static void addTorrentTask(Activity activity, final Uri torrentFile, final String from) {
        // NewTaskDialog passes magnet links as Uris too; they are parsed as text.
        if ("magnet".equals(torrentFile.getScheme())) {
            addTorrentTask(activity, torrentFile.toString(), from);
            return;
        }
        final Context appContext = activity.getApplicationContext();
        Completable.fromAction(() -> {
            // Reading, parsing and inserting all run off the main thread; any failure among them
            // ends in the log below.
            TorrentMetaInfo metaInfo = new TorrentMetaInfo(read(appContext, torrentFile));
            Torrent torrent = new Torrent(metaInfo.sha1Hash, null, false, downloadPath(appContext),
                    metaInfo.torrentName, false, System.currentTimeMillis(), from);
            AppDatabase.getInstance(appContext).torrentDao().add(torrent);
        })
                .subscribeOn(Schedulers.io())
                .subscribe(() -> {
                }, e -> Log.e(TAG, "Adding torrent file " + torrentFile + " failed", e));
    }

    private static Uri downloadPath(Context context) {
        return Uri.fromFile(new File(StorageUtils.getDownloadFolder(context)));
    }

    private static byte[] read(Context context, Uri uri) throws IOException {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            // A content resolver may return null instead of throwing; it is turned into an
            // IOException.
            if (in == null) {
                throw new IOException("Cannot open " + uri);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    private static String decode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
