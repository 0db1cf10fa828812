// Stand-in for the app-store API server (ServerApi's vendorApi.php, which cannot be had): answers
// the rpk detail POST from the .rpk files in its folder and serves those files by GET.
// Start: java -cp <classes>:<gson.jar> standin.AppStoreServer <folder> [port]
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class AppStoreServer {
    /** RESULT_CODE for a package that has no .rpk in the folder. */
    public static final int NOT_FOUND = 404;

    private final File folder;
    private final HttpServer server;

    public AppStoreServer(File folder, int port) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/vendorApi.php", this::detail);
        server.createContext("/rpk/", this::file);
        server.start();
    }

    /** The detail API address, for agileapp.server.product / agileapp.server.test. */
    public String getApiUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/vendorApi.php";
    }

    public void stop() {
        server.stop(0);
    }

    private void detail(HttpExchange exchange) throws IOException {
        JsonObject reply = new JsonObject();
        try {
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            String pkg = JsonParser.parseString(body).getAsJsonObject().get("PACKAGE").getAsString();
            File best = null;
            JsonObject bestManifest = null;
            File[] files = folder.listFiles((dir, name) -> name.endsWith(".rpk"));
            for (File f : files == null ? new File[0] : files) {
                JsonObject manifest = manifest(f);
                if (manifest != null && pkg.equals(manifest.get("package").getAsString())
                        && (bestManifest == null || manifest.get("versionCode").getAsInt()
                        > bestManifest.get("versionCode").getAsInt())) {
                    best = f;
                    bestManifest = manifest;
                }
            }
            if (best == null) {
                reply.addProperty("RESULT_CODE", NOT_FOUND);
                reply.addProperty("MESSAGE", "unknown package " + pkg);
            } else {
                byte[] data = Files.readAllBytes(best.toPath());
                StringBuilder md5 = new StringBuilder();
                for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                    md5.append(String.format("%02x", b));
                }
                JsonObject info = new JsonObject();
                info.addProperty("RPK_ID", Math.abs(pkg.hashCode()));
                info.addProperty("PACKAGE_NAME", pkg);
                info.addProperty("RPK_VERSION_CODE", bestManifest.get("versionCode").getAsInt());
                info.addProperty("RPK_URL", "http://127.0.0.1:" + server.getAddress().getPort()
                        + "/rpk/" + best.getName());
                info.addProperty("RPK_NAME", bestManifest.has("name") ? bestManifest.get("name").getAsString() : pkg);
                info.addProperty("ICON_URL", "");
                info.addProperty("SIZE", data.length);
                info.addProperty("FILE_MD5", md5.toString());
                reply.addProperty("RESULT_CODE", 200);
                reply.add("DATA", info);
            }
        } catch (Exception e) {
            reply.addProperty("RESULT_CODE", 400);
            reply.addProperty("MESSAGE", String.valueOf(e));
        }
        send(exchange, 200, reply.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    private void file(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/rpk/".length());
        File f = new File(folder, name);
        if (name.contains("/") || !f.isFile()) {
            send(exchange, 404, new byte[0], "text/plain");
            return;
        }
        send(exchange, 200, Files.readAllBytes(f.toPath()), "application/octet-stream");
    }

    private static JsonObject manifest(File rpk) {
        try (ZipFile zip = new ZipFile(rpk)) {
            ZipEntry entry = zip.getEntry("manifest.json");
            if (entry == null) {
                return null;
            }
            try (InputStream in = zip.getInputStream(entry)) {
                return JsonParser.parseString(new String(readAll(in), StandardCharsets.UTF_8)).getAsJsonObject();
            }
        } catch (Exception e) {
            return null;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        AppStoreServer s = new AppStoreServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("app store on " + s.getApiUrl() + " serving " + new File(args[0]).getAbsolutePath());
    }
}
