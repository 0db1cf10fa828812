/*
 * Performs an HTTP GET and returns the response body stream. executeHttpGet appends any params as
 * query parameters and can route through a fixed mobile proxy host and port taken from
 * NetworkUtils. executeHttpRequest applies timeouts and headers, connects, and returns the stream
 * only for status 200 or 206. URL and I/O failures become AppUpgradeNetException, while any other
 * status returns null, so callers must check for null. On success the connection is left open and
 * the caller owns the stream.
 */
package com.obtatec.appupgrade.jar.net;

import android.net.Uri;

import com.obtatec.appupgrade.jar.exception.AppUpgradeNetException;
import com.obtatec.appupgrade.jar.utils.Log;
import com.obtatec.appupgrade.jar.utils.NetworkUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.util.Map;

/**
 * 使用Http进行HttpGet操作
 */
public class HttpHelper {
    private static final String TAG = "HttpHelper";

    public static InputStream executeHttpGet(String url, Map<String, String> params, boolean isGzip, Map<String, String> header, boolean isNeedProxy)
            throws AppUpgradeNetException {
        if (params != null) {
            // 构造所有参数
            Uri.Builder uriBuilder = Uri.parse(url).buildUpon();
            for (Map.Entry<String, String> param : params.entrySet()) {
                uriBuilder.appendQueryParameter(param.getKey(), param.getValue());
            }
            url = uriBuilder.build().toString();
        }
        HttpURLConnection connection = null;
        try {
            if (isNeedProxy) {
                Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(NetworkUtils.CONNECTION_MOBILE_DEFAULT_HOST, NetworkUtils.CONNECTION_MOBILE_DEFAULT_PORT));
                connection = (HttpURLConnection) new URL(url).openConnection(proxy);
            } else {
                connection = (HttpURLConnection) new URL(url).openConnection();
            }
            return executeHttpRequest(connection, isGzip, header);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            throw new AppUpgradeNetException("MalformedURLException create");
        } catch (IOException e) {
            e.printStackTrace();
            throw new AppUpgradeNetException("IOException create");
        }
    }

    private static InputStream executeHttpRequest(HttpURLConnection connection, boolean isGzip, Map<String, String> header) throws AppUpgradeNetException {
        // Five seconds each for connecting and reading. The read timeout also applies to every
        // read of the returned stream.
        connection.setReadTimeout(5000);
        connection.setConnectTimeout(5000);
        connection.setUseCaches(true);
        connection.getDoInput();
        connection.getDoOutput();
        if (header != null) {
            for (Map.Entry<String, String> headMap : header.entrySet()) {
                connection.setRequestProperty(headMap.getKey(), headMap.getValue());
            }
        }
        if (isGzip) {
            // Only the request header is set here; no decompression is done on the returned
            // stream.
            connection.setRequestProperty("Accept-Encoding", "gzip, deflate");
        }
        try {
            InputStream result = null;
            connection.connect();
            int resCode = connection.getResponseCode();
            // 206 is accepted alongside 200 for partial-content responses. Any other status
            // disconnects and returns null without throwing.
            if (resCode == HttpURLConnection.HTTP_OK || resCode == HttpURLConnection.HTTP_PARTIAL) {
                result = connection.getInputStream();
            } else {
                result = null;
                Log.d(TAG, "responseCode is not ok");
                connection.disconnect();
            }
            return result;
        } catch (IOException e) {
            e.printStackTrace();
            Log.d(TAG, "Catch an Exception: " + e.getMessage());
            connection.disconnect();
            // Connect and status errors end up here, after the connection has been disconnected.
            throw new AppUpgradeNetException(101);
        }
    }
}
