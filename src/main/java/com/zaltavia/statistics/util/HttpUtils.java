/*
 * Wraps Apache HttpClient for the SDK. createClient builds a fresh client with fixed timeouts and
 * the SDK user agent. execute runs one request on such a client and routes the result to an
 * HttpCallback. getResponseStream and readBytes turn a successful response into bytes, inflating
 * gzip bodies. Only status 200 counts as success, and each execute call aborts its request and
 * shuts its client down afterwards, so the response body has to be read inside onResponse.
 */
package com.zaltavia.statistics.util;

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
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

import com.zaltavia.statistics.callback.HttpCallback;
import com.zaltavia.statistics.crash.HttpStatusException;

public class HttpUtils {

    public static DefaultHttpClient createClient() {
        String userAgent = CommonUtils.buildUserAgent(CommonUtils.getDefaultUserAgent());
        HttpParams params = new BasicHttpParams();
        // Stale-connection checking is off, with a 10 s connect timeout, a 15 s read timeout and a
        // 2 KB socket buffer. Redirects are not followed, so a 3xx status reaches callers as a
        // failure.
        HttpConnectionParams.setStaleCheckingEnabled(params, false);
        HttpConnectionParams.setConnectionTimeout(params, 10 * 1000);
        HttpConnectionParams.setSoTimeout(params, 15 * 1000);
        HttpConnectionParams.setSocketBufferSize(params, 2 * 1024);
        HttpClientParams.setRedirecting(params, false);
        HttpProtocolParams.setUserAgent(params, userAgent);
        return new DefaultHttpClient(params);
    }

    /**
     * Throws IOException for any status other than 200 or for a missing entity. A null response
     * gives status -1, so it fails here too.
     */
    public static InputStream getResponseStream(HttpResponse response) throws IOException {
        int statusCode = getStatusCode(response);
        if (!isHttpOk(statusCode)) {
            throw new IOException("error httpStatusCode = " + statusCode);
        }
        HttpEntity entity = response.getEntity();
        if (entity == null) {
            throw new IOException("httpEntity is null");
        }
        InputStream content = entity.getContent();
        // The gzip wrapper depends only on the Content-Encoding header. The caller owns the
        // returned stream and must close it, as readBytes does.
        if (isGzipEncoded(entity)) {
            content = new BufferedInputStream(new GZIPInputStream(content));
        }
        return content;
    }

    /**
     * 判断响应体是否为gzip编码
     */
    private static boolean isGzipEncoded(HttpEntity entity) {
        Header contentEncoding = entity.getContentEncoding();
        if (contentEncoding != null) {
            // Matches any value containing "gzip" in any case, such as "GZIP" or "x-gzip".
            String lowerCaseValue = contentEncoding.getValue().toLowerCase(Locale.CHINESE);
            return lowerCaseValue.indexOf("gzip") != -1;
        }
        return false;
    }

    public static int getStatusCode(HttpResponse response) {
        // -1 stands for no response, and isHttpOk rejects it.
        return response == null ? -1 : response.getStatusLine().getStatusCode();
    }

    public static String getStatusHeader(HttpResponse response) {
        // Needs a non-null response. Returns an empty string when there is no header named
        // "status".
        Header h = response.getFirstHeader("status");
        if (h == null) {
            return "";
        }
        return h.getValue();
    }

    /**
     * Exceptions from the request, and also from the callback's onResponse, are logged and passed
     * to onFailure, so onFailure can follow an onResponse that threw.
     */
    public static void execute(HttpRequestBase request, HttpCallback callback) {
        DefaultHttpClient httpClient = createClient();
        try {
            HttpResponse httpResponse = httpClient.execute(request);
            final int statusCode = getStatusCode(httpResponse);
            if (isHttpOk(statusCode)) {
                callback.onResponse(httpResponse);
            } else {
                callback.onFailure(new HttpStatusException("httpStatusCode is wrong " + statusCode));
            }
        } catch (Exception e) {
            SdkLogger.logErrorTrace(e);
            callback.onFailure(e);
        } finally {
            // Runs on every path, after the callback has returned, which closes the connection the
            // response body came from.
            abortRequest(request);
            shutdownClient(httpClient);
        }
    }

    public static void abortRequest(HttpRequestBase request) {
        if (request != null && !request.isAborted()) {
            request.abort();
        }
    }

    public static void shutdownClient(DefaultHttpClient client) {
        if (client != null) {
            client.getConnectionManager().shutdown();
        }
    }

    public static byte[] readBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            int read;
            // Reads one byte per call until end of stream. The finally block closes the stream
            // even when reading throws.
            while ((read = inputStream.read()) != -1) {
                baos.write(read);
            }
            baos.flush();
            return baos.toByteArray();
        } finally {
            CommonUtils.closeQuietly(inputStream);
        }
    }

    public static boolean isHttpOk(int statusCode) {
        // Only exactly 200 passes, so 204 or 206 also count as failures.
        return statusCode == HttpStatus.SC_OK;
    }

}
