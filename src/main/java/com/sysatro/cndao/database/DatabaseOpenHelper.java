/*
 * Adapts SQLiteOpenHelper's lifecycle callbacks to the Database interface. Each platform callback
 * wraps the raw SQLiteDatabase with wrap and forwards it to a same-named overload that subclasses
 * override. By default, create and upgrade do nothing.
 */
package com.sysatro.cndao.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SQLiteOpenHelper that hands the create, upgrade and downgrade hooks a {@link Database}.
 */
public abstract class DatabaseOpenHelper extends SQLiteOpenHelper {

    public DatabaseOpenHelper(Context context, String name, int version) {
        super(context, name, null, version);
    }

    public Database getWritableDb() {
        return wrap(getWritableDatabase());
    }

    /**
     * Overriding this changes the object that getWritableDb and every hook receive.
     */
    protected Database wrap(SQLiteDatabase sqLiteDatabase) {
        return new StandardDatabase(sqLiteDatabase);
    }

    @Override public void onCreate(SQLiteDatabase db) {
        onCreate(wrap(db));
    }

    public void onCreate(Database db) {
    }

    @Override public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(wrap(db), oldVersion, newVersion);
    }

    public void onUpgrade(Database db, int oldVersion, int newVersion) {
    }

    @Override public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onDowngrade(wrap(db), oldVersion, newVersion);
    }

    /**
     * Without an override a downgrade fails, as in SQLiteOpenHelper.
     */
    public void onDowngrade(Database db, int oldVersion, int newVersion) {
        // The cast needs getRawDatabase to return the SQLiteDatabase; StandardDatabase returns its
        // delegate.
        super.onDowngrade((SQLiteDatabase) db.getRawDatabase(), oldVersion, newVersion);
    }
}
