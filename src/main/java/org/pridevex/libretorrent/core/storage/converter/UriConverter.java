/*
 * Room converter pair storing a Uri column as text and reading it back; null maps to null in both
 * directions.
 */
package org.pridevex.libretorrent.core.storage.converter;

import android.net.Uri;

import androidx.room.TypeConverter;

/**
 * Stores a Uri column as its text.
 */
public class UriConverter {
    @TypeConverter
    public static String fromUri(Uri uri) {
        return uri == null ? null : uri.toString();
    }

    @TypeConverter
    public static Uri toUri(String uri) {
        return uri == null ? null : Uri.parse(uri);
    }
}
