/*
 * Maps Torrent objects to rows of the Torrent table and back, implementing TorrentDao on top of a
 * RoomDatabase. Writes go through three statement adapters built once in the constructor: an
 * insert, a delete keyed on id, and a full-row update keyed on id. Each write runs inside its own
 * transaction. Reads run SELECT queries over pooled RoomSQLiteQuery statements and rebuild every
 * row into a Torrent with one shared column-to-field mapping, turning downloadPath text back into
 * a Uri and stored integers back into booleans. Lookup by id comes in three forms: a blocking call
 * that returns null on no match, an RxJava Single that fails on no match, and a Flowable that
 * re-queries whenever the Torrent table changes.
 */
package org.pridevex.libretorrent.core.storage.dao;

import android.database.Cursor;
import android.net.Uri;

import androidx.room.EmptyResultSetException;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.pridevex.libretorrent.core.model.data.entity.Torrent;
import org.pridevex.libretorrent.core.storage.converter.UriConverter;

/**
 * All fields are final and set in the constructor, so the three adapters are shared by every write
 * made through one instance.
 */
@SuppressWarnings("unchecked")
public final class TorrentDao_Impl implements TorrentDao {
  /**
   * Database that every query and transaction goes through; add, delete and update begin and end
   * their transactions on it.
   */
  private final RoomDatabase __db;

  /**
   * Adapter behind add; it holds the INSERT text and the binding of all eleven columns.
   */
  private final EntityInsertionAdapter<Torrent> __insertionAdapterOfTorrent;

  /**
   * Adapter behind delete; it binds only the id, because the DELETE matches on id alone.
   */
  private final EntityDeletionOrUpdateAdapter<Torrent> __deletionAdapterOfTorrent;

  /**
   * Adapter behind update; it binds all eleven columns plus the id again for the WHERE clause.
   */
  private final EntityDeletionOrUpdateAdapter<Torrent> __updateAdapterOfTorrent;

  public TorrentDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // With INSERT OR ABORT, a constraint violation makes the statement throw instead of replacing
    // or skipping the row, so add rolls back and the exception reaches the caller.
    this.__insertionAdapterOfTorrent = new EntityInsertionAdapter<Torrent>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `Torrent` (`id`,`name`,`downloadPath`,`dateAdded`,`error`,`from`,`manuallyPaused`,`fromMagnet`,`magnet`,`downloadingMetadata`,`visibility`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Torrent value) {
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.id);
        }
        if (value.name == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.name);
        }
        final String _tmp;
        // downloadPath is a Uri, so it is stored in text form; when the converter gives null, the
        // column is written as NULL.
        _tmp = UriConverter.fromUri(value.downloadPath);
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp);
        }
        // dateAdded is a primitive long and is bound without a null check, so a written row always
        // has a value there.
        stmt.bindLong(4, value.dateAdded);
        if (value.error == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.error);
        }
        if (value.from == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.from);
        }
        final int _tmp_1;
        // SQLite has no boolean type, so true is written as 1 and false as 0; the readers below
        // treat any non-zero value as true.
        _tmp_1 = value.manuallyPaused ? 1 : 0;
        stmt.bindLong(7, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.getFromMagnet() ? 1 : 0;
        stmt.bindLong(8, _tmp_2);
        if (value.getMagnet() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getMagnet());
        }
        final int _tmp_3;
        _tmp_3 = value.downloadingMetadata ? 1 : 0;
        stmt.bindLong(10, _tmp_3);
        // visibility is written as the raw int with no conversion, and it is read back the same
        // way.
        stmt.bindLong(11, value.visibility);
      }
    };
    // The WHERE clause matches on id only. A Torrent whose id matches no row deletes nothing and
    // raises no error. A null id binds NULL, and id = NULL is never true in SQL, so it also
    // deletes nothing.
    this.__deletionAdapterOfTorrent = new EntityDeletionOrUpdateAdapter<Torrent>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `Torrent` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Torrent value) {
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.id);
        }
      }
    };
    // Rewrites every column of the row whose id equals the object's id. The id is bound twice, at
    // position 1 as the new value and at position 12 in the WHERE clause, so this statement never
    // changes a row's id. OR ABORT makes a constraint violation throw.
    this.__updateAdapterOfTorrent = new EntityDeletionOrUpdateAdapter<Torrent>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `Torrent` SET `id` = ?,`name` = ?,`downloadPath` = ?,`dateAdded` = ?,`error` = ?,`from` = ?,`manuallyPaused` = ?,`fromMagnet` = ?,`magnet` = ?,`downloadingMetadata` = ?,`visibility` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Torrent value) {
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.id);
        }
        if (value.name == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.name);
        }
        final String _tmp;
        _tmp = UriConverter.fromUri(value.downloadPath);
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp);
        }
        stmt.bindLong(4, value.dateAdded);
        if (value.error == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.error);
        }
        if (value.from == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.from);
        }
        final int _tmp_1;
        _tmp_1 = value.manuallyPaused ? 1 : 0;
        stmt.bindLong(7, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.getFromMagnet() ? 1 : 0;
        stmt.bindLong(8, _tmp_2);
        if (value.getMagnet() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getMagnet());
        }
        final int _tmp_3;
        _tmp_3 = value.downloadingMetadata ? 1 : 0;
        stmt.bindLong(10, _tmp_3);
        stmt.bindLong(11, value.visibility);
        // Position 12 feeds the WHERE clause. If id is null, id = NULL never matches, so the
        // update touches no row.
        if (value.id == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.id);
        }
      }
    };
  }

  @Override
  public void add(final Torrent torrent) {
    // Runs before any transaction is opened, so a call made while a suspending transaction is
    // active fails before touching the table.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfTorrent.insert(torrent);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final Torrent torrent) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfTorrent.handle(torrent);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final Torrent torrent) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfTorrent.handle(torrent);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Torrent> getAllTorrents() {
    final String _sql = "SELECT * FROM Torrent";
    // acquire takes a statement from a shared pool, sized for zero bound arguments. It must be
    // handed back with release, which the finally block below does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop, so the column order of
      // SELECT * does not matter. A missing column throws instead of reading the wrong data.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfDownloadPath = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadPath");
      final int _cursorIndexOfDateAdded = CursorUtil.getColumnIndexOrThrow(_cursor, "dateAdded");
      final int _cursorIndexOfError = CursorUtil.getColumnIndexOrThrow(_cursor, "error");
      final int _cursorIndexOfFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "from");
      final int _cursorIndexOfManuallyPaused = CursorUtil.getColumnIndexOrThrow(_cursor, "manuallyPaused");
      final int _cursorIndexOfFromMagnet = CursorUtil.getColumnIndexOrThrow(_cursor, "fromMagnet");
      final int _cursorIndexOfMagnet = CursorUtil.getColumnIndexOrThrow(_cursor, "magnet");
      final int _cursorIndexOfDownloadingMetadata = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadingMetadata");
      final int _cursorIndexOfVisibility = CursorUtil.getColumnIndexOrThrow(_cursor, "visibility");
      // The list is sized to the cursor's row count up front, so it never has to grow while rows
      // are added.
      final List<Torrent> _result = new ArrayList<Torrent>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Torrent _item;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final Uri _tmpDownloadPath;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfDownloadPath);
        // UriConverter turns the stored text back into a Uri, the reverse of the conversion
        // applied when writing.
        _tmpDownloadPath = UriConverter.toUri(_tmp);
        final long _tmpDateAdded;
        _tmpDateAdded = _cursor.getLong(_cursorIndexOfDateAdded);
        final String _tmpFrom;
        _tmpFrom = _cursor.getString(_cursorIndexOfFrom);
        final boolean _tmpManuallyPaused;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfManuallyPaused);
        // Any non-zero integer reads as true: a stored 1, or even a 2, gives true, and only 0
        // gives false.
        _tmpManuallyPaused = _tmp_1 != 0;
        final boolean _tmpFromMagnet;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfFromMagnet);
        _tmpFromMagnet = _tmp_2 != 0;
        final String _tmpMagnet;
        _tmpMagnet = _cursor.getString(_cursorIndexOfMagnet);
        // The constructor takes eight values in its own order (id, magnet, fromMagnet,
        // downloadPath, name, manuallyPaused, dateAdded, from), which differs from the column
        // order. error, downloadingMetadata and visibility are not constructor parameters, so they
        // are assigned to fields right after.
        _item = new Torrent(_tmpId,_tmpMagnet,_tmpFromMagnet,_tmpDownloadPath,_tmpName,_tmpManuallyPaused,_tmpDateAdded,_tmpFrom);
        _item.error = _cursor.getString(_cursorIndexOfError);
        final boolean _tmpDownloadingMetadata;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfDownloadingMetadata);
        _tmpDownloadingMetadata = _tmp_3 != 0;
        _item.downloadingMetadata = _tmpDownloadingMetadata;
        _item.visibility = _cursor.getInt(_cursorIndexOfVisibility);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled statement released even when mapping throws. The
      // statement must not be used after release, because the pool may hand it out again.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Torrent getTorrentById(final String id) {
    final String _sql = "SELECT * FROM Torrent WHERE id = ?";
    // Acquired with one argument slot; index 1 below fills the single ? in the SQL.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfDownloadPath = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadPath");
      final int _cursorIndexOfDateAdded = CursorUtil.getColumnIndexOrThrow(_cursor, "dateAdded");
      final int _cursorIndexOfError = CursorUtil.getColumnIndexOrThrow(_cursor, "error");
      final int _cursorIndexOfFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "from");
      final int _cursorIndexOfManuallyPaused = CursorUtil.getColumnIndexOrThrow(_cursor, "manuallyPaused");
      final int _cursorIndexOfFromMagnet = CursorUtil.getColumnIndexOrThrow(_cursor, "fromMagnet");
      final int _cursorIndexOfMagnet = CursorUtil.getColumnIndexOrThrow(_cursor, "magnet");
      final int _cursorIndexOfDownloadingMetadata = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadingMetadata");
      final int _cursorIndexOfVisibility = CursorUtil.getColumnIndexOrThrow(_cursor, "visibility");
      final Torrent _result;
      // Only the first row is read; if more rows shared this id, the rest would be ignored.
      if(_cursor.moveToFirst()) {
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final Uri _tmpDownloadPath;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfDownloadPath);
        _tmpDownloadPath = UriConverter.toUri(_tmp);
        final long _tmpDateAdded;
        _tmpDateAdded = _cursor.getLong(_cursorIndexOfDateAdded);
        final String _tmpFrom;
        _tmpFrom = _cursor.getString(_cursorIndexOfFrom);
        final boolean _tmpManuallyPaused;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfManuallyPaused);
        _tmpManuallyPaused = _tmp_1 != 0;
        final boolean _tmpFromMagnet;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfFromMagnet);
        _tmpFromMagnet = _tmp_2 != 0;
        final String _tmpMagnet;
        _tmpMagnet = _cursor.getString(_cursorIndexOfMagnet);
        _result = new Torrent(_tmpId,_tmpMagnet,_tmpFromMagnet,_tmpDownloadPath,_tmpName,_tmpManuallyPaused,_tmpDateAdded,_tmpFrom);
        _result.error = _cursor.getString(_cursorIndexOfError);
        final boolean _tmpDownloadingMetadata;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfDownloadingMetadata);
        _tmpDownloadingMetadata = _tmp_3 != 0;
        _result.downloadingMetadata = _tmpDownloadingMetadata;
        _result.visibility = _cursor.getInt(_cursorIndexOfVisibility);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Single<Torrent> getTorrentByIdSingle(final String id) {
    final String _sql = "SELECT * FROM Torrent WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    return RxRoom.createSingle(new Callable<Torrent>() {
      @Override
      public Torrent call() throws Exception {
        // The same bound statement is reused on every run, so only the cursor is closed in
        // finally. Releasing the statement here would leave a second subscription without its
        // query.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfDownloadPath = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadPath");
          final int _cursorIndexOfDateAdded = CursorUtil.getColumnIndexOrThrow(_cursor, "dateAdded");
          final int _cursorIndexOfError = CursorUtil.getColumnIndexOrThrow(_cursor, "error");
          final int _cursorIndexOfFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "from");
          final int _cursorIndexOfManuallyPaused = CursorUtil.getColumnIndexOrThrow(_cursor, "manuallyPaused");
          final int _cursorIndexOfFromMagnet = CursorUtil.getColumnIndexOrThrow(_cursor, "fromMagnet");
          final int _cursorIndexOfMagnet = CursorUtil.getColumnIndexOrThrow(_cursor, "magnet");
          final int _cursorIndexOfDownloadingMetadata = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadingMetadata");
          final int _cursorIndexOfVisibility = CursorUtil.getColumnIndexOrThrow(_cursor, "visibility");
          final Torrent _result;
          if(_cursor.moveToFirst()) {
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final Uri _tmpDownloadPath;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfDownloadPath);
            _tmpDownloadPath = UriConverter.toUri(_tmp);
            final long _tmpDateAdded;
            _tmpDateAdded = _cursor.getLong(_cursorIndexOfDateAdded);
            final String _tmpFrom;
            _tmpFrom = _cursor.getString(_cursorIndexOfFrom);
            final boolean _tmpManuallyPaused;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfManuallyPaused);
            _tmpManuallyPaused = _tmp_1 != 0;
            final boolean _tmpFromMagnet;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfFromMagnet);
            _tmpFromMagnet = _tmp_2 != 0;
            final String _tmpMagnet;
            _tmpMagnet = _cursor.getString(_cursorIndexOfMagnet);
            _result = new Torrent(_tmpId,_tmpMagnet,_tmpFromMagnet,_tmpDownloadPath,_tmpName,_tmpManuallyPaused,_tmpDateAdded,_tmpFrom);
            _result.error = _cursor.getString(_cursorIndexOfError);
            final boolean _tmpDownloadingMetadata;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfDownloadingMetadata);
            _tmpDownloadingMetadata = _tmp_3 != 0;
            _result.downloadingMetadata = _tmpDownloadingMetadata;
            _result.visibility = _cursor.getInt(_cursorIndexOfVisibility);
          } else {
            // An empty result becomes an error that carries the SQL text, and it reaches the
            // subscriber's error path, not its success path.
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Flowable<Torrent> observeTorrentById(final String id) {
    final String _sql = "SELECT * FROM Torrent WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    // false means each rerun is not wrapped in a transaction. Only changes to the Torrent table
    // trigger a new query; writes to other tables do not.
    return RxRoom.createFlowable(__db, false, new String[]{"Torrent"}, new Callable<Torrent>() {
      @Override
      public Torrent call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfDownloadPath = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadPath");
          final int _cursorIndexOfDateAdded = CursorUtil.getColumnIndexOrThrow(_cursor, "dateAdded");
          final int _cursorIndexOfError = CursorUtil.getColumnIndexOrThrow(_cursor, "error");
          final int _cursorIndexOfFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "from");
          final int _cursorIndexOfManuallyPaused = CursorUtil.getColumnIndexOrThrow(_cursor, "manuallyPaused");
          final int _cursorIndexOfFromMagnet = CursorUtil.getColumnIndexOrThrow(_cursor, "fromMagnet");
          final int _cursorIndexOfMagnet = CursorUtil.getColumnIndexOrThrow(_cursor, "magnet");
          final int _cursorIndexOfDownloadingMetadata = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadingMetadata");
          final int _cursorIndexOfVisibility = CursorUtil.getColumnIndexOrThrow(_cursor, "visibility");
          final Torrent _result;
          if(_cursor.moveToFirst()) {
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final Uri _tmpDownloadPath;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfDownloadPath);
            _tmpDownloadPath = UriConverter.toUri(_tmp);
            final long _tmpDateAdded;
            _tmpDateAdded = _cursor.getLong(_cursorIndexOfDateAdded);
            final String _tmpFrom;
            _tmpFrom = _cursor.getString(_cursorIndexOfFrom);
            final boolean _tmpManuallyPaused;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfManuallyPaused);
            _tmpManuallyPaused = _tmp_1 != 0;
            final boolean _tmpFromMagnet;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfFromMagnet);
            _tmpFromMagnet = _tmp_2 != 0;
            final String _tmpMagnet;
            _tmpMagnet = _cursor.getString(_cursorIndexOfMagnet);
            _result = new Torrent(_tmpId,_tmpMagnet,_tmpFromMagnet,_tmpDownloadPath,_tmpName,_tmpManuallyPaused,_tmpDateAdded,_tmpFrom);
            _result.error = _cursor.getString(_cursorIndexOfError);
            final boolean _tmpDownloadingMetadata;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfDownloadingMetadata);
            _tmpDownloadingMetadata = _tmp_3 != 0;
            _result.downloadingMetadata = _tmpDownloadingMetadata;
            _result.visibility = _cursor.getInt(_cursorIndexOfVisibility);
          } else {
            // No match gives null here, unlike the Single variant, which throws in the same case.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
