/*
 * Builds and prepares local storage paths for one package's upgrade files. getLocalFileName reads
 * the stored NewVersion, forms a file name under the given directory (or the external Downloads
 * directory when none is given), adds a counter until the name is free, creates the parent
 * directories and checks free space, throwing AppUpgradeStrogeException on failure. getLocalDir
 * only makes sure the parent directory of a given path exists.
 */
package com.obtatec.appupgrade.jar.logic;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.obtatec.appupgrade.jar.exception.AppUpgradeStrogeException;
import com.obtatec.appupgrade.jar.logic.vo.NewVersion;
import com.obtatec.appupgrade.jar.storage.NewVersionPrefs;
import com.obtatec.appupgrade.jar.utils.CommonUtils;
import com.obtatec.appupgrade.jar.utils.Log;

import java.io.File;

public class StrogeManager {

    private static final int DEF_FILE_NUMBER = 0;
    private static final String TAG = "StrogeManager";
    private Context mContext;
    private String mPackageName;

    public StrogeManager(Context cxt , String packageName){
        mContext = cxt;
        mPackageName = packageName;
    }

    public String getLocalPath(String absPath){
        // Keeps everything before the last separator, so "/sdcard/dl/app.apk" gives "/sdcard/dl";
        // a path with no separator makes substring throw.
        return absPath.substring(0,absPath.lastIndexOf(File.separator));
    }

    /**
     * 将本地路径与包名、版本号联接得出文件名，若已存在则加上阿拉伯数字，例如(1)，并持续将数字递增；同时检查存储空间是否足够。
     */
    public String getLocalFileName(String localPath) throws AppUpgradeStrogeException{
        String absPath = null;
        Log.d(TAG,"path = "+localPath);

        NewVersionPrefs prefs = new NewVersionPrefs(mContext, mPackageName);
        NewVersion newVersion = prefs.getNewVersion();

        // The counter starts at DEF_FILE_NUMBER, which adds no "(n)" suffix to the first
        // candidate.
        absPath = getFileName(getFilePath(localPath), newVersion,DEF_FILE_NUMBER);

        File file = new File(absPath);
        if(!file.getParentFile().exists()){
            boolean mkdirs = file.getParentFile().mkdirs();
            // Code 10 marks a parent directory that cannot be created, kept apart from code 11 for
            // too little space.
            if(!mkdirs){
                throw new AppUpgradeStrogeException(10);
            }
        }
        Log.d(TAG,"fileSize = "+newVersion.getFileSize() + "  totalSize = "+newVersion.getTotalFileSize());
        // Space is checked against getFileSize, not getTotalFileSize, on the volume that holds
        // absPath.
        if(!CommonUtils.isStorageAvailableSpaceEnough(newVersion.getFileSize(),absPath)){
            throw new AppUpgradeStrogeException(11);
        }
        return absPath;
    }

    /**
     * 本地路径无补充，仅创建父路径，若无法创建则抛出异常，只为真实下载前创建路径;
     */
    public String getLocalDir(String localPath) throws AppUpgradeStrogeException{
        Log.d(TAG,"dir = "+localPath);
        File file = new File(localPath);
        // Only the parent is created: for "/sdcard/dl/sub" the directory "/sdcard/dl" is made, not
        // "sub".
        if(!file.getParentFile().exists()){
            boolean mkdirs = file.getParentFile().mkdirs();
            if (!mkdirs){
                throw new AppUpgradeStrogeException(10);
            }
        }
        return localPath;
    }

    /**
     * 递归调用出不重复的本地文件名；
     */
    private String getFileName(String absPath , NewVersion newVersion,int fileNumber){

        // Trace: directory "/sdcard/dl", package "com.example.app", display version "2.1", not a
        // patch gives "/sdcard/dl/com.example.app_2.1.apk"; if that exists, the next call tries
        // "com.example.app_2.1(1).apk", then "(2)", and so on.
        if(!absPath.endsWith(File.separator)){
            absPath = absPath.concat(File.separator);
        }

        StringBuilder buf = new StringBuilder(absPath);

        buf.append(mPackageName);

        if(!TextUtils.isEmpty(newVersion.getDisplayVersion())){
            buf.append("_");
            buf.append(newVersion.getDisplayVersion());
        }

        if(fileNumber != DEF_FILE_NUMBER){
            buf.append('(');
            buf.append(fileNumber);
            buf.append(')');
        }

        if(!newVersion.isPatchFile()){
            buf.append(".apk");
        }else{
            buf.append(".patch");
        }

        String tempAbsPath = buf.toString();
        File file = new File(tempAbsPath);
        Log.d(TAG,"file exist = "+file.exists() + "   absPath = "+tempAbsPath);
        // Each existing file adds one level of recursion, so stack depth grows with the number of
        // earlier copies.
        if(file.exists())
            return getFileName(absPath, newVersion,fileNumber + 1);

        return tempAbsPath;
    }

    private static String getFilePath(String path){
        // A null or empty path falls back to the Downloads directory on external storage.
        return TextUtils.isEmpty(path)?
                Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+
                        Environment.DIRECTORY_DOWNLOADS:path;
    }
}
