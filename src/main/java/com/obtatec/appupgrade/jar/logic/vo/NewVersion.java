package com.obtatec.appupgrade.jar.logic.vo;

/**
 * A newer version as the check answered it: md5 and fileSize describe the downloaded file (the
 * patch when patchFile), totalFileSize the full APK.
 */
public class NewVersion {

    /**
     * versionCode of the new version; 0 in a version read from empty storage.
     */
    private int mVersion;
    /**
     * Strings start empty rather than null, unless a setter is passed null.
     */
    private String mDisplayVersion = "";
    private String mReleaseNote = "";
    private String mStrUrl = "";
    private String mMd5 = "";
    private long mFileSize;
    /**
     * Full APK size. The parser falls back to fileSize when it is absent, and the patch merge
     * checks free space against it.
     */
    private long mTotalFileSize;
    private boolean isPatchFile;
    private boolean isForceMode;
    /**
     * Only stored and restored by NewVersionPrefs; CheckVersionParser leaves it false.
     */
    private boolean isOverOld;

    public int getVersion() {
        return mVersion;
    }

    public void setVersion(int version) {
        mVersion = version;
    }

    public String getDisplayVersion() {
        return mDisplayVersion;
    }

    public void setDisplayVersion(String displayVersion) {
        mDisplayVersion = displayVersion;
    }

    public String getReleaseNote() {
        return mReleaseNote;
    }

    public void setReleaseNote(String releaseNote) {
        mReleaseNote = releaseNote;
    }

    public String getStrUrl() {
        return mStrUrl;
    }

    public void setStrUrl(String strUrl) {
        mStrUrl = strUrl;
    }

    public String getMd5() {
        return mMd5;
    }

    public void setMd5(String md5) {
        mMd5 = md5;
    }

    public long getFileSize() {
        return mFileSize;
    }

    public void setFileSize(long fileSize) {
        mFileSize = fileSize;
    }

    public long getTotalFileSize() {
        return mTotalFileSize;
    }

    public void setTotalFileSize(long totalFileSize) {
        mTotalFileSize = totalFileSize;
    }

    public boolean isPatchFile() {
        return isPatchFile;
    }

    public void setPatchFile(boolean patchFile) {
        isPatchFile = patchFile;
    }

    public boolean isForceMode() {
        return isForceMode;
    }

    public void setForceMode(boolean forceMode) {
        isForceMode = forceMode;
    }

    public boolean isOverOld() {
        return isOverOld;
    }

    public void setIsOverOld(boolean overOld) {
        isOverOld = overOld;
    }

    /**
     * Used for logging; the release note is left out.
     */
    @Override
    public String toString() {
        return "version=" + mVersion + " displayVersion=" + mDisplayVersion + " url=" + mStrUrl
                + " md5=" + mMd5 + " fileSize=" + mFileSize + " totalFileSize=" + mTotalFileSize
                + " patch=" + isPatchFile + " forceMode=" + isForceMode + " overOld=" + isOverOld;
    }
}
