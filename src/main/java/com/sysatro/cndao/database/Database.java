package com.sysatro.cndao.database;

import android.database.Cursor;

/**
 * The database the DAOs work on; StandardDatabase wraps the platform SQLiteDatabase.
 */
public interface Database {
    Cursor rawQuery(String sql, String[] selectionArgs);

    void execSQL(String sql);

    void beginTransaction();

    void endTransaction();

    void setTransactionSuccessful();

    DatabaseStatement compileStatement(String sql);

    /**
     * Returns the wrapped platform object. DatabaseOpenHelper casts it to SQLiteDatabase for the
     * default downgrade.
     */
    Object getRawDatabase();
}
