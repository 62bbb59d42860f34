/*
 * Passes each DatabaseStatement call to one platform SQLiteStatement, keeping its 1-based bind
 * indexes unchanged.
 */
package com.sysatro.cndao.database;

import android.database.sqlite.SQLiteStatement;

public class StandardDatabaseStatement implements DatabaseStatement {
    private final SQLiteStatement delegate;

    public StandardDatabaseStatement(SQLiteStatement delegate) {
        this.delegate = delegate;
    }

    /**
     * The platform returns the new row id, or -1 when the insert fails; AbstractDao checks for -1.
     */
    @Override public long executeInsert() {
        return delegate.executeInsert();
    }

    @Override public int executeUpdateDelete() {
        return delegate.executeUpdateDelete();
    }

    @Override public void bindString(int index, String value) {
        delegate.bindString(index, value);
    }

    @Override public void bindBlob(int index, byte[] value) {
        delegate.bindBlob(index, value);
    }

    @Override public void bindLong(int index, long value) {
        delegate.bindLong(index, value);
    }

    @Override public void clearBindings() {
        delegate.clearBindings();
    }

    /**
     * Releases the platform statement; it must not be used after this call.
     */
    @Override public void close() {
        delegate.close();
    }

}
