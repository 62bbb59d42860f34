/*
 * Works out storage roots and whether a path lies on internal or secondary storage. getSDCardStats
 * builds the list of known roots as SDCardStat entries sized through StatFs. As written, that list
 * can hold only the default external storage path, and only when its capacity reads above zero.
 * getRootPath matches a directory against those roots by longest prefix. Failing that, it resolves
 * the directory through symbolic links parsed from `ls -l` output and cached in two static maps.
 * isInSecondSdCard and getInternalSDCardPath build on these results.
 */
package com.syrenor.spn.download;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

public class SDCardUtils {

    public static final String DEFAULT_EXTERNAL_SDCARD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
    /**
     * Maps a link path to its target path, both ending in a separator; getSystemLinks fills it
     * once.
     */
    public static HashMap<String, String> sysLinkToReal = new HashMap<>();
    /**
     * The reverse of sysLinkToReal: maps a target path to its link path.
     */
    public static HashMap<String, String> sysRealToLink = new HashMap<>();

    public static String getInternalSDCardPath() {
        boolean internal = false;
        boolean oldDeciveAddon = false;
        for (SDCardStat s : getSDCardStats()) {
            // Roots are compared ignoring case and with a trailing separator, the same form in
            // which they are stored.
            if (s.rootPath.equalsIgnoreCase("/storage/emulated/0" + File.separator)) {
                internal = true;
            } else if (s.rootPath.equalsIgnoreCase("/storage/sdcard0" + File.separator)) {
                oldDeciveAddon = true;
            }
        }
        if (internal) {
            return "/storage/emulated/0" + File.separator;
        }
        if (oldDeciveAddon) {
            return "/storage/sdcard0" + File.separator;
        }
        // When neither known internal path is listed, the default external storage path is used.
        return DEFAULT_EXTERNAL_SDCARD_PATH;
    }

    public static String getSdCardParentPath() {
        if (SDCardUtils.isHuaWeiEmotionUI()) {
            return "/storage";
        } else {
            return Environment.getExternalStorageDirectory().getParentFile().getAbsolutePath();
        }
    }

    public static boolean isInSecondSdCard(String dir) {
        String sdCardRoot = getRootPath(dir);
        String tempDir = dir;
        if (!dir.endsWith("/")) {
            tempDir = dir + File.separator;
        } else {
            tempDir = dir;
        }
        // A directory counts as on a second card when it has a known root, that root differs from
        // the internal root, and the slash-terminated directory contains that root.
        return sdCardRoot != null && !sdCardRoot.equalsIgnoreCase(SDCardUtils.getInternalSDCardPath()) && tempDir.contains(sdCardRoot);
    }

    public static boolean isSDCardFolder(String folder) {
        if (TextUtils.isEmpty(folder)) {
            return false;
        }
        if (!folder.endsWith("/")) {
            folder = folder + File.separator;
        }
        // On the matching HUAWEI devices, any path containing sdcard or emulated counts. Elsewhere
        // the path must contain both sd and card, or the external storage directory's own name.
        if (isHuaWeiEmotionUI()) {
            folder = folder.toLowerCase();
            if (folder.contains("sdcard") || folder.contains("emulated")) {
                return true;
            }
        } else if ((folder.toLowerCase().contains("sd") && folder.toLowerCase().contains("card")) || folder.contains(Environment.getExternalStorageDirectory().getName())) {
            return true;
        }
        return false;
    }

    public static boolean isHuaWeiEmotionUI() {
        // Requires both a HUAWEI model name and external storage at /storage/emulated/0.
        return Build.MODEL.toUpperCase().contains("HUAWEI") && Environment.getExternalStorageDirectory().getAbsolutePath().equals("/storage/emulated/0");
    }

    public static ArrayList<SDCardStat> getSDCardStats() {
        ArrayList<SDCardStat> list = new ArrayList<>();
        // The list is new and empty here, so the existence check finds nothing and the default
        // path is added whenever its total size is above zero. Below API 17 the list stays empty.
        if (Build.VERSION.SDK_INT >= 17 && !checkSDCardExistByRootPath(DEFAULT_EXTERNAL_SDCARD_PATH, list)) {
            SDCardStat s = new SDCardStat(DEFAULT_EXTERNAL_SDCARD_PATH, SDCardStat.Format.fuse, -100);
            if (s.totalSize > 0) {
                list.add(s);
            }
        }
        return sortSDCardList(list);
    }

    private static boolean checkSDCardExistByRootPath(String root, ArrayList<SDCardStat> list) {
        for (SDCardStat s : list) {
            if (DEFAULT_EXTERNAL_SDCARD_PATH.equals(s.rootPath)) {
                return true;
            }
        }
        return false;
    }

    /**
     * An entry whose index is below every earlier one goes to the front; any other entry is
     * appended. Indices 3, 1, 5 give 1, 3, 5.
     */
    private static ArrayList<SDCardStat> sortSDCardList(ArrayList<SDCardStat> list) {
        ArrayList<SDCardStat> sortedList = new ArrayList<>();
        int minIdx = 0;
        for (SDCardStat s : list) {
            // A minIdx of 0 means nothing has been placed yet, so the entry is simply added.
            if (minIdx == 0) {
                sortedList.add(s);
                minIdx = s.voldMinorIdx;
            } else if (s.voldMinorIdx < minIdx) {
                // a lower index goes to the front
                sortedList.add(0, s);
                minIdx = s.voldMinorIdx;
            } else {
                sortedList.add(s);
            }
        }
        return sortedList;
    }

    public static void getSystemLinks() {
        // The maps are filled only once. If the listings return no links, the maps stay empty and
        // the listings run again on the next call.
        if (sysLinkToReal.isEmpty()) {
            initSysLinkMapByPath("/");
            initSysLinkMapByPath("/mnt/");
            initSysLinkMapByPath("/storage/");
        }
    }

    public static void initSysLinkMapByPath(String path) {
        BufferedReader bufferedReader = null;
        try {
            Process process = Runtime.getRuntime().exec("ls -l " + path);
            bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            while (true) {
                String line = bufferedReader.readLine();
                if (line == null) {
                    break;
                } else if ("l".equals(line.substring(0, 1))) {
                    String[] temp = line.split("\\s+");
                    if (temp != null) {
                        // In "... sdcard -> /storage/self/primary" the third-from-last token is
                        // the link name and the last is its target. With path "/" this gives key
                        // "/sdcard/" and value "/storage/self/primary/".
                        String key = path + temp[temp.length - 3] + File.separator;
                        String value = temp[temp.length - 1] + File.separator;
                        sysLinkToReal.put(key, value);
                        sysRealToLink.put(value, key);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (Throwable th) {
                }
            }
        }
    }

    public static String getRealRootPathFromLink(String path) {
        getSystemLinks();
        String link = null;
        String matchPath = "";
        for (String item : sysLinkToReal.keySet()) {
            // The longest matching link prefix wins. For "/mnt/sdcard/a/", the key "/mnt/sdcard/"
            // beats "/mnt/".
            if (path.startsWith(item) && item.length() > matchPath.length()) {
                matchPath = item;
            }
        }
        if (!TextUtils.isEmpty(matchPath)) {
            link = sysLinkToReal.get(matchPath);
        }
        // Returns null when no link prefix matches.
        return link;
    }

    public static String getRootPath(String dir) {
        if (TextUtils.isEmpty(dir)) {
            return null;
        }
        if (!dir.endsWith("/")) {
            dir = dir + File.separator;
        }
        String rootPath = "";
        for (SDCardStat sdCardStat : getSDCardStats()) {
            String temp = sdCardStat.rootPath;
            // The longest root that prefixes the directory wins.
            if (dir.startsWith(temp) && temp.length() > rootPath.length()) {
                rootPath = temp;
            }
        }
        if (!TextUtils.isEmpty(rootPath)) {
            return rootPath;
        }
        // A directory under no known root is resolved through the link maps and accepted only when
        // the link's target is itself a known root.
        String realRootPath = getRealRootPathFromLink(dir);
        if (TextUtils.isEmpty(realRootPath)) {
            return null;
        }
        for (SDCardStat sdCardStat2 : getSDCardStats()) {
            if (realRootPath.equals(sdCardStat2.rootPath)) {
                return realRootPath;
            }
        }
        return null;
    }

    private static DiskStat getDiskCapacity(String rootPath) {
        if (!new File(rootPath).exists()) {
            return null;
        }
        try {
            StatFs stat = new StatFs(rootPath);
            long blockSize = stat.getBlockSize();
            long totalBlocks = stat.getBlockCount();
            // Used space is total blocks minus available blocks, times the block size. With
            // 4096-byte blocks, 1000 in total and 400 free, used is 2,457,600 and total is
            // 4,096,000 bytes.
            return new DiskStat((totalBlocks - stat.getAvailableBlocks()) * blockSize, totalBlocks * blockSize);
        } catch (Exception e) {
            e.printStackTrace();
            // A StatFs failure yields zero sizes rather than null.
            return new DiskStat(0, 0);
        }
    }

    public static class DiskStat {
        public long total;
        public long used;

        public DiskStat(long used, long total) {
            this.used = used;
            this.total = total;
        }
    }

    public static class SDCardStat {
        public static int SDCARD_MAX_COUNT = 1024;
        public Format format;
        public boolean isCaseSensitive;
        public String excludePath;
        public String rootPath;
        public long totalSize;
        public long usedSize;
        public int voldMinorIdx;

        public enum Format {
            vfat,
            exfat,
            ext4,
            fuse,
            sdcardfs,
            texfat,
            esdfs
        }

        public SDCardStat(String rootPath, Format format, int voldMinorIdx) {
            this(rootPath, format, voldMinorIdx, "");
        }

        public SDCardStat(String rootPath, Format format, int voldMinorIdx, String excludePath) {
            DiskStat diskStat = SDCardUtils.getDiskCapacity(rootPath);
            // A missing root leaves both sizes at zero, and getSDCardStats then leaves the entry
            // out.
            if (diskStat != null) {
                this.usedSize = diskStat.used;
                this.totalSize = diskStat.total;
            }
            this.rootPath = rootPath;
            this.format = format;
            this.isCaseSensitive = checkCaseSensitive(format);
            this.voldMinorIdx = voldMinorIdx;
            this.excludePath = excludePath;
        }

        public boolean checkCaseSensitive(Format format) {
            // Only vfat and exfat are treated as case-insensitive.
            return (format == Format.vfat || format == Format.exfat) ? false : true;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            // Two entries are equal when their root paths match ignoring case; no other field is
            // compared.
            if (!this.rootPath.equalsIgnoreCase(((SDCardStat) obj).rootPath)) {
                return false;
            }
            return true;
        }
    }
}
