package org.pridevex.libretorrent.core.utils;

import android.content.Context;
import android.text.format.Formatter;
import android.widget.TextView;

import org.pridevex.libretorrent.R;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The texts the torrent detail pages bind: sizes, speeds, progress, times and pieces.
 */
public class BindingAdapterUtils {
    /** The pieces page: "downloaded/total pieces, size each". */
    public static String formatPiecesInfo(Context context, int downloadedPieces, int numPieces, int pieceLength) {
        // Takes the same arguments as formatPieces, and only the template differs; e.g. 10, 20 and
        // a size.
        return context.getString(R.string.torrent_pieces_info_template, downloadedPieces, numPieces,
                Formatter.formatFileSize(context, pieceLength));
    }

    /** The state page: "downloaded/total (size)". */
    public static String formatPieces(Context context, int downloadedPieces, int numPieces, int pieceLength) {
        return context.getString(R.string.torrent_pieces_template, downloadedPieces, numPieces,
                Formatter.formatFileSize(context, pieceLength));
    }

    public static String formatSpeed(Context context, long uploadSpeed, long downloadSpeed) {
        // The template gets the download speed first and the upload speed second, the reverse of
        // the parameter order.
        return context.getString(R.string.torrent_speed_template,
                Formatter.formatFileSize(context, downloadSpeed), Formatter.formatFileSize(context, uploadSpeed));
    }

    public static String formatProgress(Context context, long receivedBytes, long totalBytes, int progress) {
        return context.getString(R.string.torrent_progress_template,
                Formatter.formatFileSize(context, receivedBytes), Formatter.formatFileSize(context, totalBytes), progress);
    }

    /** Seconds left; a negative ETA is unknown (nothing comes in). */
    public static String formatETA(Context context, long eta) {
        // Zero is a known ETA, so it is formatted rather than shown as infinity.
        return eta < 0 ? context.getString(R.string.torrent_eta_infinity) : DateUtils.formatElapsedTime(context, eta);
    }

    /** The size; {@code template}, when given, takes it as its argument (e.g. "%1$s free"). */
    public static void formatFileSize(TextView view, long fileSize, String template) {
        String size = Formatter.formatFileSize(view.getContext(), fileSize);
        // The template must hold one string slot for the size, and String.format uses the default
        // locale.
        view.setText(template == null ? size : String.format(template, size));
    }

    public static void formatFloat(TextView view, double value, int decimals) {
        // e.g. decimals 2 and 3.14159 give "3.14", with the locale's decimal separator.
        view.setText(String.format(Locale.getDefault(), "%." + decimals + "f", value));
    }

    /** A date in milliseconds since the epoch. */
    public static void formatDate(TextView view, long date) {
        // Uses the default locale and time zone.
        view.setText(DateFormat.getDateTimeInstance().format(new Date(date)));
    }
}
