/*
 * Room database holding only the Torrent table, with Uri columns stored through UriConverter;
 * getInstance builds one shared instance on first use.
 */
package org.pridevex.libretorrent.core.storage;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;

import org.pridevex.libretorrent.core.model.data.entity.Torrent;
import org.pridevex.libretorrent.core.storage.converter.UriConverter;
import org.pridevex.libretorrent.core.storage.dao.TorrentDao;

/**
 * The torrent part's Room database; it hands out the TorrentDao.
 */
@Database(entities = {Torrent.class}, version = 1)
@TypeConverters({UriConverter.class})
public abstract class AppDatabase extends RoomDatabase {
    private static final String DATABASE_NAME = "libretorrent.db";

    // Volatile so that a thread skipping the lock still sees a fully built instance.
    private static volatile AppDatabase INSTANCE;

    public abstract TorrentDao torrentDao();

    public static AppDatabase getInstance(@NonNull Context appContext) {
        if (INSTANCE == null) {
            // Checked again under the lock so that two threads racing past the first check build
            // only one database.
            synchronized (AppDatabase.class) {
                if (INSTANCE == null) {
                    // Uses the application context, so the shared instance does not hold on to the
                    // caller's activity.
                    INSTANCE = Room.databaseBuilder(appContext.getApplicationContext(), AppDatabase.class, DATABASE_NAME).build();
                }
            }
        }
        return INSTANCE;
    }
}
