/*
 * Copies settings from an older SQLite preferences database into the default SharedPreferences. If
 * the database file exists, every KEY/VALUE row of its table is written as a string, the edits are
 * applied, and the database is deleted.
 */
package org.pridevex.libretorrent.core.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;

import java.io.File;

public class Utils {
    private static final String TRAY_DATABASE_NAME = "tray.db";
    private static final String TRAY_PREFERENCES_TABLE = "TrayPreferences";

    /**
     * Settings of older installs lived in the Tray preferences database; they are copied into the
     * default SharedPreferences once, and the old database is deleted.
     */
    public static void migrateTray2SharedPreferences(@NonNull Context appContext) {
        File trayDatabase = appContext.getDatabasePath(TRAY_DATABASE_NAME);
        // A missing file means there is nothing to move. A finished run deletes the file, so later
        // calls return here.
        if (!trayDatabase.exists()) {
            return;
        }
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(appContext).edit();
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(trayDatabase.getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor cursor = db.query(TRAY_PREFERENCES_TABLE, new String[]{"KEY", "VALUE"}, null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                // Each value is stored as a string, whatever it held before. If a key repeats, the
                // later row overwrites the earlier one in the editor.
                editor.putString(cursor.getString(0), cursor.getString(1));
            }
        }
        // This runs only after try-with-resources has closed the cursor and the database. If the
        // open or the query throws, nothing is applied and the file stays for the next call.
        editor.apply();
        appContext.deleteDatabase(TRAY_DATABASE_NAME);
    }
}
