/*
 * Concrete Room database. On first open its helper creates the Torrent table and Room's master
 * table, and on each open it keeps the database and starts invalidation tracking before any
 * registered callbacks run. clearAllTables empties the table, and torrentDao hands out one lazily
 * made DAO.
 */
package org.pridevex.libretorrent.core.storage;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomMasterTable;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import org.pridevex.libretorrent.core.storage.dao.TorrentDao;
import org.pridevex.libretorrent.core.storage.dao.TorrentDao_Impl;

import java.util.HashMap;

/**
 * The Room implementation of AppDatabase (what Room's compiler makes from it): the schema of the
 * Torrent table, its invalidation tracker and the DAO.
 */
@SuppressWarnings("unchecked")
public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Volatile for the double-checked creation in torrentDao.
   */
  private volatile TorrentDao _torrentDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Columns follow Torrent's fields: booleans as INTEGER, Uri as TEXT through UriConverter,
        // and `from` quoted because it is an SQL keyword.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Torrent` (`id` TEXT NOT NULL, `name` TEXT, `downloadPath` TEXT, `dateAdded` INTEGER NOT NULL, `error` TEXT, `from` TEXT, `manuallyPaused` INTEGER NOT NULL, `fromMagnet` INTEGER NOT NULL, `magnet` TEXT, `downloadingMetadata` INTEGER NOT NULL, `visibility` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL(RoomMasterTable.CREATE_QUERY);
        // Stores the schema identity hash; on each open Room compares it with the one passed below
        // to detect a schema change that lacks a migration.
        _db.execSQL(RoomMasterTable.createInsertQuery("933fa1dbb9ae851e9a6d219b80a06600"));
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `Torrent`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Set before the tracker starts, because the tracker works on this database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }
    }, "933fa1dbb9ae851e9a6d219b80a06600", "933fa1dbb9ae851e9a6d219b80a06600");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no shadow tables or views; tracking Torrent lets observing queries such as a
    // Flowable run again after writes.
    return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, java.util.Set<String>>(0), "Torrent");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `Torrent`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint moves the write-ahead log into the main file before VACUUM compacts it.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction, so it is skipped while an outer transaction is
      // still open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public TorrentDao torrentDao() {
    if (_torrentDao != null) {
      return _torrentDao;
    } else {
      synchronized(this) {
        // Checked again under the lock so that only one DAO is ever made.
        if(_torrentDao == null) {
          _torrentDao = new TorrentDao_Impl(this);
        }
        return _torrentDao;
      }
    }
  }
}
