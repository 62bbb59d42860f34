/*
 * Turns rows of the Torrent table into TorrentInfo items for the download lists, and changes those
 * rows to pause, resume or delete them. observeAllTorrentsInfo runs its query again whenever Room
 * reports a change to the Torrent table, so each write made by the action methods reaches
 * subscribers with no extra wiring. Each action is a fire-and-forget Completable on the io
 * scheduler that reads rows through TorrentDao and writes them back one at a time. The engine flag
 * lives only in memory.
 */
package org.pridevex.libretorrent.ui.main;

import android.app.Application;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.room.RxRoom;

import com.syrenor.dao.gen.DownloadItemData;

import org.pridevex.libretorrent.core.model.data.TorrentInfo;
import org.pridevex.libretorrent.core.model.data.entity.Torrent;
import org.pridevex.libretorrent.core.storage.AppDatabase;
import org.pridevex.libretorrent.core.storage.dao.TorrentDao;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.functions.Predicate;
import io.reactivex.processors.BehaviorProcessor;
import io.reactivex.schedulers.Schedulers;

/**
 * The torrents of the download lists, from the torrent table: their states, and pausing, resuming
 * and deleting them. The transfer engine (libtorrent's native session) does not load on this host,
 * so started torrents wait (pending) and report no transfer.
 */
public class MainViewModel extends AndroidViewModel {
    /**
     * Kept alongside the DAO because RxRoom watches table invalidation on the database object
     * itself.
     */
    private final AppDatabase db;
    private final TorrentDao torrentDao;
    /**
     * A BehaviorProcessor replays its latest value, so a late subscriber to observeNeedStartEngine
     * still gets the current state at once.
     */
    private final BehaviorProcessor<Boolean> engineStarted = BehaviorProcessor.createDefault(false);

    public MainViewModel(@NonNull Application application) {
        super(application);
        db = AppDatabase.getInstance(application);
        torrentDao = db.torrentDao();
    }

    public Flowable<List<TorrentInfo>> observeAllTorrentsInfo() {
        // The callable runs on subscribe and again after each invalidation of the Torrent table;
        // false means the query is not wrapped in a transaction.
        return RxRoom.createFlowable(db, false, new String[]{"Torrent"}, () -> {
            List<TorrentInfo> infoList = new ArrayList<>();
            for (Torrent torrent : torrentDao.getAllTorrents()) {
                infoList.add(makeInfo(torrent));
            }
            return infoList;
        });
    }

    /**
     * An error takes precedence over a manual pause, so a row with both is shown as Failed; any
     * other row that is not paused is Pending. The numeric arguments are constants and are not
     * read from the row.
     */
    private static TorrentInfo makeInfo(Torrent torrent) {
        DownloadItemData.Status status;
        if (torrent.error != null) {
            status = DownloadItemData.Status.Failed.INSTANCE;
        } else if (torrent.manuallyPaused) {
            status = DownloadItemData.Status.Paused.INSTANCE;
        } else {
            status = DownloadItemData.Status.Pending.INSTANCE;
        }
        return new TorrentInfo(torrent, status, 0, 0, 0, 0, 0, -1, 0, null);
    }

    /** The torrents the lists show: all of them. */
    public Predicate<TorrentInfo> getFilter() {
        return info -> true;
    }

    /** Newest first. */
    public Comparator<TorrentListItem> getSorting() {
        // The arguments are swapped in Long.compare to sort in descending order: with first at 200
        // and second at 100, compare(100, 200) is -1, so the item started at 200 comes first.
        return (first, second) -> Long.compare(second.getStartDownloadTime(), first.getStartDownloadTime());
    }

    /** True while the engine has not been started. */
    public Flowable<Boolean> observeNeedStartEngine() {
        return engineStarted.map(started -> !started);
    }

    public void startEngine() {
        // Nothing here sets the flag back to false, so once this runs, observeNeedStartEngine
        // keeps emitting false.
        engineStarted.onNext(true);
    }

    public void pauseAll() {
        setPaused(true);
    }

    public void resumeAll() {
        setPaused(false);
    }

    /**
     * Flips the flag as it is stored in the row, not as the UI last showed it; an id with no row
     * does nothing.
     */
    public void pauseResumeTorrent(String id) {
        Completable.fromAction(() -> {
            Torrent torrent = torrentDao.getTorrentById(id);
            if (torrent != null) {
                torrent.manuallyPaused = !torrent.manuallyPaused;
                torrentDao.update(torrent);
            }
        }).subscribeOn(Schedulers.io()).subscribe();
    }

    private void setPaused(boolean paused) {
        Completable.fromAction(() -> {
            for (Torrent torrent : torrentDao.getAllTorrents()) {
                // Only rows whose flag differs are written, so rows that are already in the target
                // state cause no update.
                if (torrent.manuallyPaused != paused) {
                    torrent.manuallyPaused = paused;
                    torrentDao.update(torrent);
                }
            }
        }).subscribeOn(Schedulers.io()).subscribe();
    }

    /**
     * The row is removed first, and files are removed only when withFiles is set and the row has a
     * download path, a path part and a name. The folder removed is downloadPath/name: for example,
     * path /data/dl and name film give /data/dl/film.
     */
    public void deleteTorrents(List<String> ids, boolean withFiles) {
        Completable.fromAction(() -> {
            for (String id : ids) {
                Torrent torrent = torrentDao.getTorrentById(id);
                if (torrent == null) {
                    continue;
                }
                torrentDao.delete(torrent);
                Uri downloadPath = torrent.downloadPath;
                if (withFiles && downloadPath != null && downloadPath.getPath() != null && torrent.name != null) {
                    deleteRecursively(new File(downloadPath.getPath(), torrent.name));
                }
            }
        }).subscribeOn(Schedulers.io()).subscribe();
    }

    /**
     * Depth first: children are removed before their parent because File.delete removes only empty
     * directories. For a plain file, listFiles returns null, so the file is deleted directly.
     */
    private static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }
}
