package com.obtatec.appupgrade.jar.net;

import android.content.Context;
import android.text.TextUtils;

import com.obtatec.appupgrade.jar.config.NetConfig;
import com.obtatec.appupgrade.jar.exception.AppUpgradeException;
import com.obtatec.appupgrade.jar.exception.AppUpgradeNetException;
import com.obtatec.appupgrade.jar.logic.CheckManager;
import com.obtatec.appupgrade.jar.logic.vo.NewVersion;
import com.obtatec.appupgrade.jar.utils.CommonUtils;
import com.obtatec.appupgrade.jar.utils.NetworkUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * The three requests to the upgrade server: check, log and APK download.
 */
public class HttpUtils {

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtils.isNetworkAvailable(context);
    }

    /**
     * Asks for a version newer than the installed one (vc); null when the server does not
     * answer OK.
     */
    public static InputStream checkVersion(Context context, CheckManager.Request request,
            String packageName) throws AppUpgradeNetException {
        // A check URL in the request overrides the configured one.
        String url = TextUtils.isEmpty(request.getCheckUrl()) ? NetConfig.getCheckUrl()
                : request.getCheckUrl();
        Map<String, String> params = new HashMap<String, String>();
        // vc is the running app's versionCode, 0 when unknown; inc carries isIncUpgrade as 1 or 0.
        params.put("vc", String.valueOf(CommonUtils.getVersionCode(context)));
        params.put("vn", CommonUtils.getVersion(context));
        params.put("pkg", packageName);
        params.put("inc", request.isIncUpgrade() ? "1" : "0");
        // channel is sent only when set.
        if (!TextUtils.isEmpty(request.getChannel())) {
            params.put("channel", request.getChannel());
        }
        return HttpHelper.executeHttpGet(url, params, true, null, false);
    }

    /**
     * Reads the whole answer as UTF-8, gunzipping it when it is gzip data; null for no stream.
     */
    public static String parseString(InputStream in) throws AppUpgradeException {
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[NetConfig.SOCKET_BUFFER_SIZE];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            byte[] bytes = out.toByteArray();
            // 0x1f 0x8b are the gzip magic bytes. Gzip data is unpacked and the result read
            // through this method again; shorter input is taken as plain text.
            if (bytes.length > 1 && bytes[0] == (byte) 0x1f && bytes[1] == (byte) 0x8b) {
                return parseString(new GZIPInputStream(new ByteArrayInputStream(bytes)));
            }
            return new String(bytes, "UTF-8");
        } catch (IOException e) {
            // Any read or gunzip failure is reported as INVALID_RECEIVE_DATA.
            throw new AppUpgradeException("INVALID_RECEIVE_DATA");
        } finally {
            // The stream is closed whether reading succeeded or not; close errors are only
            // printed.
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the running app's own package name, not a passed packageName, together with the new
     * version's code and name.
     */
    public static void uploadLog(Context context, int code, NewVersion newVersion)
            throws AppUpgradeNetException {
        Map<String, String> params = new HashMap<String, String>();
        params.put("code", String.valueOf(code));
        params.put("pkg", context.getPackageName());
        params.put("vc", String.valueOf(newVersion.getVersion()));
        params.put("vn", newVersion.getDisplayVersion());
        InputStream in = HttpHelper.executeHttpGet(NetConfig.getLogUrl(), params, false, null,
                false);
        // A null stream counts as refused. On success the body is only closed, never read.
        if (in == null) {
            throw new AppUpgradeNetException("log upload refused");
        }
        try {
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for the file from byte currentSize on.
     */
    public static InputStream downloadApk(Context context, String url, int currentSize,
            int totalSize) throws AppUpgradeNetException {
        // Range "bytes=N-" asks for everything from offset N: currentSize 1024 gives bytes=1024-,
        // skipping the first 1024 bytes.
        Map<String, String> header = new HashMap<String, String>();
        header.put("Range", "bytes=" + currentSize + "-");
        InputStream in = HttpHelper.executeHttpGet(url, null, false, header, false);
        if (in == null) {
            throw new AppUpgradeNetException("download refused");
        }
        return in;
    }
}
