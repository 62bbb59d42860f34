/*
 * Turns download URLs into file names and supports a file browser. It lists a directory into a
 * shared FileInfo list, shows storage-card entries instead when at "/" or above a card mount, and
 * gives each entry an icon code. The path helpers (isRootDir, getParentPath,
 * getCurrentDirectoryName) treat "/" as the top and ignore one trailing slash. findFileInfo clears
 * and refills the caller's list while holding that list's monitor, so code locking the same list
 * never sees a half-built listing. The other helpers create directories, strip characters barred
 * from names and report free external space.
 */
package com.syrenor.base.util;

import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.syrenor.base.BLog;
import com.syrenor.spn.Global;
import com.syrenor.spn.download.SDCardUtils;
import com.syrenor.spn.utils.file.FileInfo;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

public class CommonUtil {
	/**
	 * Regex character class of the characters barred from names: backslash, slash, colon, star,
	 * question mark, quote, angle brackets and bar.
	 */
	private static final Pattern FILE_PATTERN = Pattern.compile("[\\\\/:*?\"<>|]");

	public static String guessFileName(String uri) {
		String fileName = null;

		String origin = Uri.decode(uri);
		if (origin == null) {
			return "downloadfile";
		}
		int index = origin.indexOf('?');
		String filename = null;
		// The test is index > 0, so a '?' at position 0 leaves filename null and the whole URL is
		// used.
		if (index > 0) {
			filename = origin.substring(0, index);
		}
		if (filename != null) {
			fileName = getFileName(filename);
			if (fileName != null && fileName.indexOf('.') >= 0) {
				return fileName;
			}
		}

		fileName = getFileName(origin);
		if (fileName != null) {
			int dot = fileName.lastIndexOf('.');
			if (dot >= 0 && dot != fileName.length() - 1) {
				char[] temp = fileName.substring(dot + 1).toCharArray();
				int i = -1;
				for (int x = 0; x < temp.length; x++) {
					if (Character.isLetter(temp[x]) || Character.isDigit(temp[x])) {
						// not interesting
					} else {
						i = x + dot + 1;
						break;
					}
				}
				// i stays -1 when the extension is all letters and digits, and equals dot + 1 when
				// the bad character directly follows the dot. Both fail this test, so the name is
				// cut only when at least one extension character survives.
				if (i - dot >= 2) {
					fileName = fileName.substring(0, i);
				}
			}
		}

		if (fileName == null) {
			return "downloadfile";
		}
		return fileName;
	}

	/**
	 * Returns the text after the last '/', or null when the string has no '/' or ends with one, so
	 * "a/b/" and "name" both give null.
	 */
	private static String getFileName(String url) {
		if (url == null || url.endsWith("/")) {
			return null;
		}
		int index = url.lastIndexOf('/') + 1;
		if (index > 0) {
			return url.substring(index);
		} else {
			return null;
		}
	}

	public static void createCurrentDirIfNotExist(String rootFilePathString) {
		File file = new File(rootFilePathString);
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	/**
	 * A null path, a root path, or a path whose File parent is null or empty all map to "/"; for
	 * example "/sdcard" gives "/".
	 */
	public static String getParentPath(String currentDirPath) {
		if (currentDirPath == null || isRootDir(currentDirPath)) {
			return "/";
		}
		File file = new File(currentDirPath);

		String parentPath = file.getParent();
		if (TextUtils.isEmpty(parentPath)) {
			return "/";
		} else {
			return parentPath;
		}
	}

	/**
	 * Only one trailing slash is dropped, so "/" and "//" count as root but "///" does not; an
	 * empty or null path is not root.
	 */
	public static boolean isRootDir(String path) {
		if (TextUtils.isEmpty(path)) {
			return false;
		}

		if (path.endsWith("/") && path.length() > 1) {
			path = path.substring(0, path.length() - 1);
		}
		return path.equals("/");
	}

	public static void findFileInfo(ArrayList<SDCardUtils.SDCardStat> sdcards, ArrayList<String> fixSelectPaths, boolean filterHidden, boolean filterSystem, String currentPath,
									List<FileInfo> fileInfos, String showFilter) {
		synchronized (fileInfos) {
			// Clearing first means an unreadable or empty directory leaves the caller with an
			// empty list.
			fileInfos.clear();
			File rootfile = new File(currentPath);
			if (!rootfile.exists() || !rootfile.canRead()) {
				// do noting
			} else {
				// At "/" or at a directory that lies strictly above a fixed storage path, the
				// storage cards are listed instead of the real contents, and the method returns
				// before sorting.
				if (isInStoragePath(fixSelectPaths, currentPath)) {
					hanldeFileInStoragePath(sdcards, fileInfos);
					return;
				}
				File[] files = new File[0];
				// listFiles returns null on an I/O error; both null and an empty array end the
				// method with the list left empty.
				try {
					files = new File(currentPath).listFiles();
				} catch (Exception e) {
				}
				if (files == null || files.length == 0) {
					return;
				}
				// An entry is kept only if it passes three filters: with filterHidden false only
				// directories stay, hidden entries are always dropped, and with filterSystem on at
				// root a directory stays only if SDCardUtils recognises it as a card folder.
				for (int i = 0; i < files.length; i++) {
					String fileName = files[i].getName();
					// Filter the file you want
					if (!filterHidden && files[i].isFile()) {
						continue;
					}
					// no visible
					if (files[i].isHidden()) {
						continue;
					}

					// The extension is the lowercased text after the last dot, or null when there
					// is no dot; "archive.tar.gz" gives "gz".
					int postion = fileName.lastIndexOf('.');
					String extension;
					if (postion == -1) {
						extension = null;
					} else {
						extension = fileName.substring(postion + 1).toLowerCase();
					}
					//过滤根目录下的非SDCARD目录
					if (filterSystem && isRootDir(currentPath) && files[i].isDirectory()) {
						if (!SDCardUtils.isSDCardFolder(fileName)) {
							continue;
						}
					}
					fileInfos.add(new FileInfo(fileName, files[i].getAbsolutePath(), switchIcon(extension, files[i]), null, files[i].isDirectory()));
				}
			}
			// Each side is weighted 0 or 1 by collator order of the lowercased names, plus 10 if
			// it is a file, so every directory sorts before every file. Example: file "a" against
			// directory "b" gives a 0+10 and b 1, so b comes first.
			Collections.sort(fileInfos, new Comparator<FileInfo>() {
				private final Collator sCollator = Collator.getInstance();

				@Override
				public final int compare(FileInfo a, FileInfo b) {

					// Sort by name
					String name_a = a.name.toLowerCase();
					String name_b = b.name.toLowerCase();
					int aWeight = 1;
					int bWeight = 1;
					if (sCollator.compare(name_a, name_b) > 0) {
						aWeight = 1;
						bWeight = 0;
					} else {
						aWeight = 0;
						bWeight = 1;
					}
					// Directory before file
					if (!a.directory()) {
						aWeight += 10;
					}
					if (!b.directory()) {
						bWeight += 10;
					}

					return aWeight > bWeight ? 1 : aWeight < bWeight ? -1 : 0;
				}
			});
		}
	}

	//一些特殊处理
	public static void hanldeFileInStoragePath(ArrayList<SDCardUtils.SDCardStat> sdcards, List<FileInfo> fileInfos) {
		// Each card is named by the last segment of its root path, plus a label telling whether
		// that root equals the internal card path (ignoring case) or is external. switchIcon gives
		// the folder code when the root exists as a directory.
		for (SDCardUtils.SDCardStat sdcard : sdcards) {
			String fileName = "";
			String absolutePath = sdcard.rootPath;
			String[] split = absolutePath.split("/");
			fileName = split[split.length - 1];
			String extension;
			int postion = fileName.lastIndexOf('.');
			if (postion == -1) {
				extension = null;
			} else {
				extension = fileName.substring(postion + 1).toLowerCase();
			}
			File file = new File(absolutePath);
			String newName = absolutePath.equalsIgnoreCase(SDCardUtils.getInternalSDCardPath()) ? fileName + " (内置SD卡)" : fileName + " (外置SD卡)";
			fileInfos.add(new FileInfo(newName, absolutePath, switchIcon(extension, file), null, file.isDirectory()));
		}
	}


	// Icon types: 1 folder, 2 text, 3 html, 4 video, 5 audio, 6 picture, 7 apk, 8 archive, 9 unknown
	public static final int switchIcon(String extension, File file) {
		// Directories return 1 before the extension is checked, so a folder named "x.zip" still
		// gets the folder icon. Extension matching ignores case.
		if (file.isDirectory()) {
			return 1;
		}
		if (extension == null) {
			return 9;
		}
		extension = extension.toLowerCase();
		if (extension.equals("txt") || extension.equals("doc") || extension.equals("pdf")) {
			return 2;
		} else if (extension.equals("html") || extension.equals("htm") || extension.equals("chm") || extension.equals("xml")
				|| extension.equals("webarchivexml") || extension.equals("dzq")) {
			return 3;
		} else if (extension.equals("jpeg") || extension.equals("jpg") || extension.equals("bmp") || extension.equals("gif")
				|| extension.equals("png")) {
			return 6;
		} else if (extension.equals("rmvb") || extension.equals("rmb") || extension.equals("avi") || extension.equals("wmv")
				|| extension.equals("mp4") || extension.equals("3gp") || extension.equals("flv")) {
			return 4;
		} else if (extension.equals("mp3") || extension.equals("wav") || extension.equals("wma")) {
			return 5;
		} else if (extension.equals("apk")) {
			return 7;
		} else if (extension.equals("zip") || extension.equals("tar") || extension.equals("bar") || extension.equals("bz2")
				|| extension.equals("bz") || extension.equals("gz") || extension.equals("rar")) {
			return 8;
		} else {
			return 9;
		}
	}

	public static String getCurrentDirectoryName(String currentPath) {
		if (isRootDir(currentPath)) {
			return "/";
		}
		// split drops trailing empty strings, so "/a/b" and "/a/b/" both give "b".
		String[] split = currentPath.split("/");
		return split[split.length - 1];
	}

	/**
	 * Returns false when the target already exists, when the parent path is empty, or when mkdir
	 * fails. mkdir creates one level only, so the parent must exist. The existence check joins the
	 * two strings as given, before any missing slash is added.
	 */
	public static boolean createDir(String currentDirPath, String newDirName) {
		int length = currentDirPath.length();
		File file = new File(currentDirPath + newDirName);
		if (file.exists()) {
			return false;
		}
		if (length < 1) {
			return false;
		}
		if (currentDirPath.charAt(length - 1) != '/') {
			currentDirPath = currentDirPath + "/";
		}

		file = new File(currentDirPath + newDirName);
		return file.mkdir();
	}

	/**
	 * True when path contains, for any listed root, that root's "/Android/data/<this app's
	 * package>/files" directory, that is, when it lies in or under the app's own files folder on
	 * that storage.
	 */
	public static boolean isInFixSelectPath(ArrayList<String> fixSelectPaths, String path) {
		for (String fixSelectPath : fixSelectPaths) {
			String appPrefix = fixSelectPath + "/Android/data/" + Global.INSTANCE.getAppContext().getPackageName() + "/files";
			if (path.contains(appPrefix)) {
				return true;
			}
		}
		return false;
	}


	/**
	 * Each character is searched for in the literal text of the pattern string, so '[' and ']'
	 * also count as barred here. fileNameFilter, by contrast, removes only the members of the
	 * class.
	 */
	public static boolean isContainsNotCreateDirChar(String str) {
		String s;
		for (int i = 0; i < str.length(); i++) {
			s = Character.toString(str.charAt(i));
			if ("[\\\\/:*?\"<>|]".contains(s)) {
				return true;
			}
		}
		return false;
	}

	public static String fileNameFilter(String dirName) {
		// Null stays null; for example "a:b?c" becomes "abc".
		return dirName == null ? null : FILE_PATTERN.matcher(dirName).replaceAll("");
	}


	/**
	 * "/" always counts. Otherwise it is true when mCurrentPath occurs inside a listed path
	 * without equaling it (ignoring case), for example "/storage" against "/storage/emulated/0".
	 */
	private static boolean isInStoragePath(ArrayList<String> paths, String mCurrentPath) {
		if (mCurrentPath.equalsIgnoreCase("/")) {
			return true;
		}
		for (String path : paths) {
			if (path.contains(mCurrentPath) && !path.equalsIgnoreCase(mCurrentPath)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Free bytes available to apps on primary external storage, or -1 if StatFs fails. The long
	 * cast before multiplying keeps block count times block size from overflowing int.
	 */
	public static long getExternalAvailableSpaceInBytes() {
		long availableSpace = -1L;
		try {
			StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
			availableSpace = (long) stat.getAvailableBlocks() * stat.getBlockSize();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return availableSpace;
	}

	private static long sTimeStamp;

	/**
	 * Logs the tag with the milliseconds elapsed since sTimeStamp, under the "forStart" log tag.
	 */
	public static final void pStamp(String tag) {
		BLog.i("forStart", tag + ":" + (System.currentTimeMillis() - sTimeStamp));
	}

}
