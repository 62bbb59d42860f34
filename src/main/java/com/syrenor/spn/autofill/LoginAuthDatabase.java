/*
 * Keeps autofill login entries (realm, origin, action, username, password) in a private SQLite
 * table. newInstance returns at once and opens the database on a new thread. Each public method
 * first blocks in waitForInit until that thread sets mInitialized under mInitializedLock, then
 * returns quietly if opening failed. The version-2 table has a unique signon_realm, so saving
 * again for the same realm replaces the earlier row.
 */
package com.syrenor.spn.autofill;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.syrenor.base.BLog;

public class LoginAuthDatabase {

    private static final String TAG = "LoginAuthDatabase";
    private static final String DATABASE_TABLE = "tb_login";
    private static final String[] ID_PROJECTION = new String[]{"_id"};
    /**
     * Monitor guarding mInitialized; waitForInit waits on it and initOnBackgroundThread notifies
     * it.
     */
    private final Object mInitializedLock = new Object();
    private boolean mInitialized;
    /**
     * Stays null when the database could not be opened or recreated.
     */
    private SQLiteDatabase mDatabase;

    private LoginAuthDatabase() {

    }

    /**
     * The returned object can be used right away, because every public method waits for the
     * background open to finish.
     */
    public static LoginAuthDatabase newInstance(final Context context, final String databasename) {
        final LoginAuthDatabase loginDatabase = new LoginAuthDatabase();
        new Thread() {

            @Override
            public void run() {
                loginDatabase.initOnBackgroundThread(context, databasename);
            }
        }.start();
        return loginDatabase;
    }

    /**
     * mInitialized is set even when opening failed, so waiters are released and then see a null
     * mDatabase instead of blocking forever; notifyAll wakes every waiting caller.
     */
    private void initOnBackgroundThread(Context context, String databasename) {
        synchronized (mInitializedLock) {
            if (mInitialized) {
                return;
            }
            initDatabase(context, databasename);
            mInitialized = true;
            mInitializedLock.notifyAll();
        }
    }

    /**
     * If opening throws SQLiteException, the database file is deleted and opened once more; if
     * deletion fails, mDatabase stays null.
     */
    private void initDatabase(Context context, String databasename) {
        try {
            mDatabase = context.openOrCreateDatabase(databasename, Context.MODE_PRIVATE, null);
        } catch (SQLiteException e) {
            if (context.deleteDatabase(databasename)) {
                mDatabase = context.openOrCreateDatabase(databasename, Context.MODE_PRIVATE, null);
            }
        }
        if (mDatabase == null) {
            BLog.e(TAG, "Unable to open or create " + databasename);
            return;
        }
        // Any version other than 2, including a fresh database, gets the new table and loses the
        // old "login" table in one transaction. setVersion inside createTableV2 commits only when
        // both statements succeed.
        int version = mDatabase.getVersion();
        if (version != 2) {
            mDatabase.beginTransactionNonExclusive();
            try {
                createTableV2();
                mDatabase.execSQL("DROP TABLE IF EXISTS login");
                mDatabase.setTransactionSuccessful();
            } finally {
                mDatabase.endTransaction();
            }
        }
    }

    /**
     * ON CONFLICT REPLACE turns an insert for an existing signon_realm into delete-then-insert.
     * Setting version 2 makes later opens skip this step.
     */
    private void createTableV2() {
        mDatabase.execSQL("CREATE TABLE " + DATABASE_TABLE + " ("
                + "_id" + " INTEGER PRIMARY KEY, "
                + "signon_realm" + " TEXT, "
                + "origin" + " TEXT, "
                + "action" + " TEXT, "
                + "username_value" + " TEXT, "
                + "password_value" + " TEXT, "
                + "UNIQUE (" + "signon_realm" + ") ON CONFLICT REPLACE"
                + ");");
        mDatabase.setVersion(2);
    }

    /**
     * Loops because wait can return before initialization finishes. An interrupt is logged and
     * waiting continues. Returns false when initialization is done but no database was opened.
     */
    private boolean waitForInit() {
        synchronized (mInitializedLock) {
            while (!mInitialized) {
                try {
                    mInitializedLock.wait();
                } catch (InterruptedException e) {
                    BLog.e(TAG, "Caught exception while checking initialization", e);
                }
            }
        }
        if (mDatabase == null) {
            return false;
        }
        return true;
    }

    /**
     * Items failing isValid are dropped silently. Because of the unique realm constraint, this
     * insert replaces any earlier entry for the same realm.
     */
    public void setLoginUsernamePassword(LoginAuthItem item) {
        if (item == null || !item.isValid()) {
            return;
        }
        if (!waitForInit()) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("signon_realm", item.mSignonRealm);
        values.put("origin", item.mOrigin);
        values.put("action", item.mAction);
        values.put("username_value", item.mUsernameValue);
        values.put("password_value", item.mPasswordValue);
        mDatabase.insert(DATABASE_TABLE, "signon_realm", values);
    }

    /**
     * Matches signon_realm exactly. Only realm, username and password are read, so origin and
     * action keep the default constructor's empty strings. Returns null for a null url, a failed
     * open, no matching row, or an IllegalStateException; the cursor is always closed.
     */
    public LoginAuthItem getLoginAuthItem(String url) {
        if (url == null) {
            return null;
        }
        if (!waitForInit()) {
            return null;
        }
        String selection = "(" + "signon_realm" + " == ?)";
        String[] selectionArgs = new String[]{url};
        String[] proj = new String[]{"signon_realm", "username_value", "password_value"};
        Cursor cursor = null;
        try {
            cursor = mDatabase.query(DATABASE_TABLE, proj, selection, selectionArgs, null, null, null);
            if (cursor.moveToFirst()) {
                LoginAuthItem item = new LoginAuthItem();
                item.mSignonRealm = cursor.getString(cursor.getColumnIndex("signon_realm"));
                item.mUsernameValue = cursor.getString(cursor.getColumnIndex("username_value"));
                item.mPasswordValue = cursor.getString(cursor.getColumnIndex("password_value"));
                return item;
            }
        } catch (IllegalStateException e) {
            BLog.e(TAG, "getLoginAuthItem", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * A null where clause removes every row; a SQLiteException is logged rather than thrown.
     */
    public void clearLoginUsernamePassword() {
        if (!waitForInit()) {
            return;
        }
        try {
            mDatabase.delete(DATABASE_TABLE, null, null);
        } catch (SQLiteException e) {
            BLog.e(TAG, "exception : ", e);
        }
    }
}
