package com.download.ytb.crach.logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes log text to files under the directory XLog was initialised with.
 */
public class LogToFile {

    private static String logPath;

    static void setLogPath(String path) {
        logPath = path;
    }

    public static String getLogPath() {
        return logPath;
    }

    /**
     * Writes one entry, "<time> <content>" and a line break, creating the directory when needed.
     */
    public static synchronized void writeLogToFile(String dir, String fileName, String content, boolean append, long timeMs) {
        // Synchronized so entries from different threads never interleave within a file.
        File folder = new File(dir);
        // When the folder cannot be made, the entry is dropped without notice.
        if (!folder.exists() && !folder.mkdirs()) {
            return;
        }
        // A new formatter each call, since SimpleDateFormat is not thread-safe.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date(timeMs));
        // With append false, the file is replaced by this single entry.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(new File(folder, fileName), append), StandardCharsets.UTF_8)) {
            writer.write(time + " " + content + "\n");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
