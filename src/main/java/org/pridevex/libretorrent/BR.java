/*
 * Holds the integer ids that data binding uses for bindable variables and properties; _all, at 0,
 * stands for every property at once when a change is reported.
 */
package org.pridevex.libretorrent;

public class BR {
  public static final int _all = 0;

  public static final int advancedInfo = 1;

  /**
   * The ids are not contiguous: values such as 2, 4, 8, 9, 10 and 40 have no constant here. Code
   * must not treat these constants as a dense range or use them as array positions.
   */
  public static final int autoDownload = 3;

  public static final int comments = 5;

  public static final int detailError = 6;

  public static final int dirName = 7;

  public static final int enableSystemManagerButton = 11;

  public static final int filter = 12;

  public static final int ignoreFreeSpace = 13;

  public static final int logDhtFilter = 14;

  public static final int logPeerFilter = 15;

  public static final int logPortmapFilter = 16;

  public static final int logSessionFilter = 17;

  public static final int logTorrentFilter = 18;

  public static final int logging = 19;

  public static final int metaInfo = 20;

  public static final int name = 21;

  public static final int notDownloadImmediately = 22;

  public static final int optimizeAlignment = 23;

  public static final int pieceSizeIndex = 24;

  public static final int privateTorrent = 27;

  public static final int regexFilter = 28;

  public static final int savePath = 29;

  public static final int seedPathName = 30;

  public static final int sequentialDownload = 31;

  public static final int skipFiles = 32;

  public static final int startAfterAdd = 33;

  public static final int startSeeding = 34;

  public static final int storageFreeSpace = 35;

  public static final int torrent = 36;

  public static final int torrentInfo = 37;

  public static final int trackerUrls = 38;

  public static final int url = 39;

  /**
   * viewModel is the id a layout's variable of that name is set through, so it must stay equal to
   * the value the binding classes expect.
   */
  public static final int viewModel = 41;

  public static final int webSeedUrls = 42;
}
