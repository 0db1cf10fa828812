/*
 * Stand-in for android.net.http.AndroidHttpClient (gone from the Android 15 platform): the called
 * members only, over Apache httpclient 4.5 with a plain-HTTP connection manager. The timeouts set
 * on getParams() after newInstance are read at each execute; responses are not decompressed.
 */
package android.net.http;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.config.ConnectionConfig;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

public final class AndroidHttpClient {

    private final String userAgent;
    private final HttpParams params = new BasicHttpParams();
    private CloseableHttpClient client;

    private AndroidHttpClient(String userAgent) {
        this.userAgent = userAgent;
    }

    public static AndroidHttpClient newInstance(String userAgent) {
        return new AndroidHttpClient(userAgent);
    }

    public HttpParams getParams() {
        return params;
    }

    public HttpResponse execute(HttpUriRequest request) throws IOException {
        if (client == null) {
            RequestConfig config = RequestConfig.custom()
                    .setConnectTimeout(params.getIntParameter("http.connection.timeout", 20000))
                    .setSocketTimeout(params.getIntParameter("http.socket.timeout", 20000))
                    .build();
            // Only http is registered, so https requests fail here, unlike the platform client,
            // which also registers https.
            BasicHttpClientConnectionManager manager = new BasicHttpClientConnectionManager(RegistryBuilder
                    .<ConnectionSocketFactory>create()
                    .register("http", PlainConnectionSocketFactory.getSocketFactory())
                    .build());
            manager.setConnectionConfig(ConnectionConfig.custom()
                    .setBufferSize(params.getIntParameter("http.socket.buffer-size", 8192)).build());
            client = HttpClientBuilder.create()
                    .setConnectionManager(manager)
                    .setUserAgent(userAgent)
                    .setDefaultRequestConfig(config)
                    .disableContentCompression()
                    .build();
        }
        return client.execute(request);
    }

    public void close() {
        if (client != null) {
            try {
                client.close();
            } catch (IOException e) {
                // nothing left to release
            }
            client = null;
        }
    }
}
