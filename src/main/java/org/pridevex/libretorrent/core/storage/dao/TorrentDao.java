/*
 * Room DAO for the Torrent table: insert, delete and update by primary key, and reads by id in
 * blocking, Single and Flowable forms.
 */
package org.pridevex.libretorrent.core.storage.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import org.pridevex.libretorrent.core.model.data.entity.Torrent;

import java.util.List;

import io.reactivex.Flowable;
import io.reactivex.Single;

@Dao
public interface TorrentDao {
    @Insert
    void add(Torrent torrent);

    @Delete
    void delete(Torrent torrent);

    @Update
    void update(Torrent torrent);

    @Query("SELECT * FROM Torrent")
    List<Torrent> getAllTorrents();

    /**
     * Returns null when no row has this id.
     */
    @Query("SELECT * FROM Torrent WHERE id = :id")
    Torrent getTorrentById(String id);

    /**
     * Room makes the Single fail instead of emitting null when no row matches.
     */
    @Query("SELECT * FROM Torrent WHERE id = :id")
    Single<Torrent> getTorrentByIdSingle(String id);

    /**
     * Emits again each time the Torrent table changes.
     */
    @Query("SELECT * FROM Torrent WHERE id = :id")
    Flowable<Torrent> observeTorrentById(String id);
}
