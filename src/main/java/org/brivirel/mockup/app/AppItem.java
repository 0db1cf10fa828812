/*
 * Holds one app's name, version, package name, status code and, optionally, a local file. The
 * constructors set every field except the file, and no setter changes them afterwards. The file
 * can only be set through a package-private setter, so code outside this package can read it but
 * not change it.
 */
package org.brivirel.mockup.app;

import java.io.File;

public class AppItem {

    private String name;
    private String versionName;
    private String packageName;
    private int versionCode;
    private File file;
    /**
     * Meant to hold one of the STATUS_ constants below; nothing here checks the value.
     */
    private int status;

    /**
     * 下载中
     */
    public static final int STATUS_DOWNLOADING = 1;
    /**
     * 已安装
     */
    public static final int STATUS_INSTALLED = 0;
    /**
     * 已安装待更新
     */
    public static final int STATUS_NEED_UPDATE = 2;
    /**
     * Copies the four descriptive values from an AppInfo and adds the given status; the file
     * starts out null.
     */
    public AppItem(org.brivirel.model.AppInfo appInfo, int status) {
        this(appInfo.getName(), appInfo.getVersionName(), appInfo.getPackageName(), appInfo.getVersionCode(), status);
    }

    public AppItem(String name, String versionName, String packageName, int versionCode, int status) {
        this.name = name;
        this.versionName = versionName;
        this.packageName = packageName;
        this.versionCode = versionCode;
        this.status = status;
    }

    public String getName() {
        return name;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public File getFile() {
        return file;
    }

     void setFile(File file) {
        this.file = file;
    }

    public int getStatus() {
        return status;
    }
}
