/*
 * Passes each Database call straight to one platform SQLiteDatabase, and wraps compiled statements
 * so callers see only DatabaseStatement.
 */
package com.sysatro.cndao.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class StandardDatabase implements Database {
    private final SQLiteDatabase delegate;

    public StandardDatabase(SQLiteDatabase delegate) {
        this.delegate = delegate;
    }

    @Override public Cursor rawQuery(String sql, String[] selectionArgs) {
        return delegate.rawQuery(sql, selectionArgs);
    }

    @Override public void execSQL(String sql) {
        delegate.execSQL(sql);
    }

    @Override public void beginTransaction() {
        delegate.beginTransaction();
    }

    @Override public void endTransaction() {
        delegate.endTransaction();
    }

    @Override public void setTransactionSuccessful() {
        delegate.setTransactionSuccessful();
    }

    /**
     * Each call compiles and wraps a new statement, which the caller must close.
     */
    @Override public DatabaseStatement compileStatement(String sql) {
        return new StandardDatabaseStatement(delegate.compileStatement(sql));
    }

    /**
     * Gives back the wrapped SQLiteDatabase; DatabaseOpenHelper.onDowngrade casts it to that type.
     */
    @Override public Object getRawDatabase() {
        return delegate;
    }
}
