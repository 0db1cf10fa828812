/*
 * Stand-in for the app upgrade server (com.obtatec.appupgrade's NetConfig hosts), on 127.0.0.1.
 * Serves one folder holding one .apk and version.properties (versionCode, versionName,
 * releaseNote; versionName must equal the APK's android:versionName):
 *   GET /synth/open/checkUpgrade.do?vc=N  newer versionCode than N: 200 + JSON
 *       {versionCode, versionName, releaseNote, downloadUrl, md5, fileSize, totalFileSize, patch,
 *        forceMode}; otherwise 200 with an empty body
 *   GET /synth/data/log.do?code=N         200; the codes are kept in order (loggedCodes())
 *   GET /apk/<file>                       the APK; "Range: bytes=N-" gives 206 from byte N
 * Run: java standin.UpgradeServer <folder> <port>, then -Dappupgrade.host=http://127.0.0.1:<port>
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class UpgradeServer {

    private final File folder;
    private final HttpServer server;
    private final List<Integer> loggedCodes = new ArrayList<>();

    public UpgradeServer(File folder, int port) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/synth/open/checkUpgrade.do", this::check);
        server.createContext("/synth/data/log.do", this::log);
        server.createContext("/apk/", this::download);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public synchronized List<Integer> loggedCodes() {
        return new ArrayList<>(loggedCodes);
    }

    private File apk() {
        File[] apks = folder.listFiles((dir, name) -> name.endsWith(".apk"));
        return apks == null || apks.length == 0 ? null : apks[0];
    }

    private void check(HttpExchange exchange) throws IOException {
        Properties version = new Properties();
        try (InputStream in = new FileInputStream(new File(folder, "version.properties"))) {
            version.load(in);
        }
        int versionCode = Integer.parseInt(version.getProperty("versionCode").trim());
        String vc = query(exchange).get("vc");
        File apk = apk();
        String body = "";
        if (apk != null && vc != null && Integer.parseInt(vc) < versionCode) {
            byte[] bytes = Files.readAllBytes(apk.toPath());
            body = "{\"versionCode\":" + versionCode
                    + ",\"versionName\":" + quote(version.getProperty("versionName", ""))
                    + ",\"releaseNote\":" + quote(version.getProperty("releaseNote", ""))
                    + ",\"downloadUrl\":" + quote("http://127.0.0.1:" + getPort() + "/apk/"
                            + apk.getName())
                    + ",\"md5\":\"" + md5(bytes) + "\""
                    + ",\"fileSize\":" + bytes.length
                    + ",\"totalFileSize\":" + bytes.length
                    + ",\"patch\":false,\"forceMode\":false}";
        }
        send(exchange, 200, body.getBytes(StandardCharsets.UTF_8), 0);
    }

    private void log(HttpExchange exchange) throws IOException {
        String code = query(exchange).get("code");
        synchronized (this) {
            loggedCodes.add(code == null ? -1 : Integer.parseInt(code));
        }
        send(exchange, 200, new byte[0], 0);
    }

    private void download(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/apk/".length());
        File apk = apk();
        if (apk == null || !apk.getName().equals(name)) {
            send(exchange, 404, new byte[0], 0);
            return;
        }
        byte[] bytes = Files.readAllBytes(apk.toPath());
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            int from = Integer.parseInt(range.substring(6, range.indexOf('-')));
            if (from >= bytes.length) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + bytes.length);
                send(exchange, 416, new byte[0], 0);
                return;
            }
            exchange.getResponseHeaders().set("Content-Range",
                    "bytes " + from + "-" + (bytes.length - 1) + "/" + bytes.length);
            send(exchange, 206, bytes, from);
        } else {
            send(exchange, 200, bytes, 0);
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] bytes, int from)
            throws IOException {
        int length = bytes.length - from;
        exchange.sendResponseHeaders(status, length == 0 ? -1 : length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes, from, length);
        }
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return params;
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
    }

    private static String md5(byte[] bytes) {
        try {
            return String.format("%032x",
                    new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws IOException {
        UpgradeServer server = new UpgradeServer(new File(args[0]), Integer.parseInt(args[1]));
        server.start();
        System.out.println("upgrade server on http://127.0.0.1:" + server.getPort());
    }
}
