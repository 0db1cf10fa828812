/*
 * Runs HTTP requests with an AndroidHttpClient whose user agent comes from Utils and whose
 * timeouts are fixed. excute sends the request, passes a 200 response to callback.onResult and
 * every other outcome to callback.onException, and then aborts the request and closes the client.
 * The response must therefore be read completely inside onResult. getHttpEntryContent and
 * getDataFromInputStream turn a 200 response into a stream and then into bytes, unwrapping gzip
 * when the entity says so.
 */
package com.obtatec.zaltavia.statistics.ota.util;

import android.net.http.AndroidHttpClient;

import com.obtatec.zaltavia.statistics.ota.business.callback.HttpCallback;
import com.obtatec.zaltavia.statistics.ota.exception.NetworkException;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpRequestBase;

public class HttpClientUtils {
    private static final int SOCKET_BUFFER_SIZE = 2048;

    public static AndroidHttpClient getAndroidHttpClient() {
        // Each call creates a new client, which must later be closed with close() to free its
        // connections.
        AndroidHttpClient androidHttpClient = AndroidHttpClient.newInstance(Utils.getUaString(Utils.getImei()));
        // Connect timeout of 10 seconds and read timeout of 15 seconds, both in milliseconds.
        androidHttpClient.getParams().setIntParameter("http.connection.timeout", 10000);
        androidHttpClient.getParams().setIntParameter("http.socket.timeout", 15000);
        androidHttpClient.getParams().setIntParameter("http.socket.buffer-size", SOCKET_BUFFER_SIZE);
        return androidHttpClient;
    }

    public static InputStream getHttpEntryContent(HttpResponse httpResponse) throws IOException {
        int httpStatusCode = getHttpStatusCode(httpResponse);
        // Only exactly 200 is accepted. Other 2xx codes such as 204 end in an IOException that
        // carries the code.
        if (isRightHttpStatusCode(httpStatusCode)) {
            HttpEntity httpEntity = httpResponse.getEntity();
            if (httpEntity == null) {
                throw new IOException("httpEntity is null");
            }
            InputStream inputStream = httpEntity.getContent();
            if (isGzipEntry(httpEntity)) {
                return new BufferedInputStream(new GZIPInputStream(inputStream));
            }
            return inputStream;
        }
        throw new IOException("error httpStatusCode = " + httpStatusCode);
    }

    private static boolean isGzipEntry(HttpEntity httpEntity) {
        Header contentEncoding = httpEntity.getContentEncoding();
        // A lower-case substring match, so a Content-Encoding of "GZIP" or "x-gzip" also counts as
        // gzip; no header means plain.
        if (contentEncoding == null || contentEncoding.getValue().toLowerCase(Locale.CHINESE).indexOf("gzip") == -1) {
            return false;
        }
        return true;
    }

    public static int getHttpStatusCode(HttpResponse httpResponse) {
        // A null response maps to -1, which isRightHttpStatusCode rejects.
        if (httpResponse == null) {
            return -1;
        }
        return httpResponse.getStatusLine().getStatusCode();
    }

    public static String getStatusHeader(HttpResponse httpResponse) {
        // Reads a custom "status" header and returns "" instead of null when it is absent.
        Header header = httpResponse.getFirstHeader("status");
        if (header == null) {
            return "";
        }
        return header.getValue();
    }

    public static void excute(HttpRequestBase httpMethod, HttpCallback callback) {
        AndroidHttpClient client = getAndroidHttpClient();
        try {
            HttpResponse response = client.execute(httpMethod);
            int httpCode = getHttpStatusCode(response);
            if (isRightHttpStatusCode(httpCode)) {
                callback.onResult(response);
            } else {
                // A non-200 code is reported as a NetworkException that includes the code.
                callback.onException(new NetworkException("httpStatusCode is wrong " + httpCode));
            }
        } catch (Exception e) {
            LogUtils.logeForce(e);
            // Exceptions thrown inside callback.onResult are caught here as well, so one request
            // can reach both onResult and onException.
            callback.onException(e);
        } finally {
            // Runs after the callback returns, so any reading of the response must be finished by
            // then.
            disconnectHttpMethod(httpMethod);
            close(client);
        }
    }

    public static void disconnectHttpMethod(HttpRequestBase httpMethod) {
        // Aborts only a request that is not null and not already aborted.
        if (!(Utils.isNull(httpMethod) || httpMethod.isAborted())) {
            httpMethod.abort();
        }
    }

    public static void close(AndroidHttpClient androidHttpClient) {
        if (!Utils.isNull(androidHttpClient)) {
            androidHttpClient.close();
        }
    }

    public static byte[] getDataFromInputStream(InputStream inputStream) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            // Reads one byte at a time until -1 and holds the whole body in memory.
            for (int data = inputStream.read(); data != -1; data = inputStream.read()) {
                outputStream.write(data);
            }
            outputStream.flush();
            return outputStream.toByteArray();
        } finally {
            // Closes both streams even when reading throws, including the caller's input stream.
            Utils.closeIOStream(inputStream, outputStream);
        }
    }

    public static boolean isRightHttpStatusCode(int httpStatusCode) {
        return httpStatusCode == HttpStatus.SC_OK;
    }
}
