package com.obtatec.appupgrade.jar.net;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.obtatec.appupgrade.jar.logic.vo.NewVersion;
import com.obtatec.appupgrade.jar.storage.NewVersionPrefs;
import com.obtatec.appupgrade.jar.storage.UpgradePrefs;
import com.obtatec.appupgrade.jar.utils.CommonUtils;
import com.obtatec.appupgrade.jar.utils.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

import io.sigpipe.jbsdiff.Patch;

/**
 * Applies the downloaded bsdiff patch to the installed APK and puts the merged APK where the
 * patch was. Codes: 200 ok, 201 patch unreadable, 202 installed APK unreadable, 203 storage not
 * mounted, 204 not enough space, 205 bad patch or write failed.
 */
public class PatchJob {

    private static final String TAG = "PatchJob";

    private Context mContext;
    private String mPackageName;
    private PatchListener mListener;

    public PatchJob(Context context, String packageName, PatchListener listener) {
        mContext = context;
        mPackageName = packageName;
        mListener = listener;
    }

    /**
     * Reports on the calling thread; the listener must not be null.
     */
    public void run() {
        mListener.onPatchResult(patch());
    }

    private int patch() {
        String patchPath = new UpgradePrefs(mContext, mPackageName)
                .getString("key_download_local_filename", "");
        NewVersion newVersion = new NewVersionPrefs(mContext, mPackageName).getNewVersion();
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return 203;
        }
        // Space is measured against the full APK size in the patch's folder, because the merged
        // file is written there beside the patch.
        if (!CommonUtils.isStorageAvailableSpaceEnough(newVersion.getTotalFileSize(), patchPath)) {
            return 204;
        }
        File patchFile = new File(patchPath);
        // The patch and the installed APK are both read fully into memory.
        byte[] patch;
        try {
            patch = Files.readAllBytes(patchFile.toPath());
        } catch (IOException e) {
            Log.e(TAG, "patch unreadable " + e);
            return 201;
        }
        byte[] old;
        try {
            // The installed APK of mPackageName is the old side of the diff.
            String sourceDir = mContext.getPackageManager()
                    .getApplicationInfo(mPackageName, 0).sourceDir;
            old = Files.readAllBytes(new File(sourceDir).toPath());
        } catch (PackageManager.NameNotFoundException | IOException | RuntimeException e) {
            Log.e(TAG, "installed apk unreadable " + e);
            return 202;
        }
        // Written to a .tmp sibling first, so a failed merge leaves the patch file as it was and
        // removes the partial output.
        File merged = new File(patchFile.getParentFile(), patchFile.getName() + ".tmp");
        try (OutputStream out = new FileOutputStream(merged)) {
            Patch.patch(old, patch, out);
        } catch (Exception e) {
            Log.e(TAG, "patch failed " + e);
            merged.delete();
            return 205;
        }
        // On success the merged APK takes the patch's name and path. A failed rename leaves the
        // patch and drops the .tmp.
        if (!merged.renameTo(patchFile)) {
            merged.delete();
            return 205;
        }
        return 200;
    }

    public interface PatchListener {
        void onPatchResult(int resultCode);
    }
}
