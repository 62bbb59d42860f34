/*
 * Holder for one app's label, package name, APK path and size.
 */
package com.download.ytb.app;

public class AppInfo {
    public String fileName;//文件名称
    public String fileDisplayName;//文件名称描述
    public String filePath;//文件路径
    public long fileSize;//文件大小
    public String pkgName;
}
