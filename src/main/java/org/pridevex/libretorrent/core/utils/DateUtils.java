package org.pridevex.libretorrent.core.utils;

import android.content.Context;

import org.pridevex.libretorrent.R;

public class DateUtils {
    private static final long SECONDS_PER_DAY = 24 * 60 * 60;

    /** Seconds as "H:MM:SS", with the days in front when there are any. */
    public static String formatElapsedTime(Context context, long elapsedSeconds) {
        // e.g. 90061 s is 1 day plus 3661 s, and the 3661 s format as "1:01:01" after the day
        // count.
        long days = elapsedSeconds / SECONDS_PER_DAY;
        String time = android.text.format.DateUtils.formatElapsedTime(elapsedSeconds % SECONDS_PER_DAY);
        return days > 0 ? context.getString(R.string.torrent_elapsed_days, days, time) : time;
    }
}
