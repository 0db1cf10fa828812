package com.obtatec.appupgrade.jar.net.parser;

import android.content.Context;

import com.obtatec.appupgrade.jar.exception.AppUpgradeParserException;
import com.obtatec.appupgrade.jar.logic.vo.NewVersion;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the check answer: {"versionCode", "versionName", "releaseNote", "downloadUrl", "md5",
 * "fileSize", "totalFileSize", "patch", "forceMode"}.
 */
public class CheckVersionParser {

    public CheckVersionParser(Context context, String packageName) {
    }

    /**
     * versionCode, versionName, downloadUrl, md5 and fileSize are required; a missing one throws.
     */
    public NewVersion parser(String response) throws AppUpgradeParserException {
        try {
            JSONObject json = new JSONObject(response);
            NewVersion newVersion = new NewVersion();
            newVersion.setVersion(json.getInt("versionCode"));
            newVersion.setDisplayVersion(json.getString("versionName"));
            newVersion.setReleaseNote(json.optString("releaseNote", ""));
            newVersion.setStrUrl(json.getString("downloadUrl"));
            newVersion.setMd5(json.getString("md5"));
            newVersion.setFileSize(json.getLong("fileSize"));
            // Without totalFileSize the full size equals fileSize; for example, fileSize 5000000
            // gives totalFileSize 5000000.
            newVersion.setTotalFileSize(json.optLong("totalFileSize", newVersion.getFileSize()));
            newVersion.setPatchFile(json.optBoolean("patch", false));
            newVersion.setForceMode(json.optBoolean("forceMode", false));
            return newVersion;
        } catch (JSONException e) {
            throw new AppUpgradeParserException(e.getMessage());
        }
    }
}
