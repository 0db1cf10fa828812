/*
 * Stand-in for the statistics server (upload "/stats/uploadData", config "/stats/sysncfg") that
 * the collector com.obtatec.zaltavia.statistics.ota and the SDK com.zaltavia.statistics talk to.
 * It decodes each upload packet, keeps what it decoded for inspection, and answers as the protocol
 * says: HTTP 200 with gzip JSON {"s":901}, or {"s":900} when its config version is newer than the
 * packet's, plus "d" with the rejected app ids.
 * The config endpoint answers RC4(gzip(23 config bytes)). Bound to 127.0.0.1, port 0 by default.
 */
package standin;

import com.obtatec.zaltavia.statistics.ota.util.GioneeRC4;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPOutputStream;

public class StatisticsServer {

    /** One decoded record: the app block it came in (null where the packet has none), its tag and JSON. */
    public static class Record {
        public final String appId;
        public final int tag;
        public final String json;

        public Record(String appId, int tag, String json) {
            this.appId = appId;
            this.tag = tag;
            this.json = json;
        }

        @Override
        public String toString() {
            return "appId=" + appId + " tag=" + tag + " " + json;
        }
    }

    /** One decoded upload packet. */
    public static class Upload {
        public String kind;
        public String query;
        public int size;
        public String appKey;
        public int cfgVersion;
        public String publicInfo;
        public final List<Record> records = new ArrayList<Record>();
    }

    /** Decodes one packet kind; returns null when the packet is not of its kind. */
    public interface Decoder {
        Upload decode(String query, byte[] body) throws IOException;
    }

    private final HttpServer server;
    private final List<Decoder> decoders = new CopyOnWriteArrayList<Decoder>();
    private final List<Upload> uploads = new CopyOnWriteArrayList<Upload>();
    private final List<String> configQueries = new CopyOnWriteArrayList<String>();
    private final List<String> rejectedAppIds = new CopyOnWriteArrayList<String>();
    /** ver, wifiMin, wifiMax, gprsMin, gprsMax, maxStoreMB, maxTableCount, appEventCount, enableActivity */
    private volatile int[] config = {1, 0, 100000, 500, 10000, 5, 5000, 10, 0};

    public StatisticsServer() throws IOException {
        this(0);
    }

    public StatisticsServer(int port) throws IOException {
        decoders.add(new SdkDecoder());
        decoders.add(new CollectorDecoder());
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/stats/uploadData", this::handleUpload);
        server.createContext("/stats/sysncfg", this::handleConfig);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Upload URL as the collector expects it: it appends "&d=..&t=..". */
    public String uploadUrl() {
        return baseUrl() + "/stats/uploadData?vno=5&c=2";
    }

    /** Config URL as the collector expects it: it appends "a=..&b=7&c=..". */
    public String syncCfgUrl() {
        return baseUrl() + "/stats/sysncfg?";
    }

    public List<Upload> getUploads() {
        return Collections.unmodifiableList(uploads);
    }

    public List<String> getConfigQueries() {
        return Collections.unmodifiableList(configQueries);
    }

    /** App ids to reject ("d") in every later upload answer. */
    public void setRejectedAppIds(String... appIds) {
        rejectedAppIds.clear();
        Collections.addAll(rejectedAppIds, appIds);
    }

    public void setConfig(int version, int wifiMin, int wifiMax, int gprsMin, int gprsMax, int maxStoreMb,
            int maxTableCount, int appEventCount, int enableActivity) {
        config = new int[]{version, wifiMin, wifiMax, gprsMin, gprsMax, maxStoreMb, maxTableCount,
                appEventCount, enableActivity};
    }

    public void stop() {
        server.stop(0);
    }

    private void handleUpload(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        byte[] body = readAll(exchange.getRequestBody());
        Upload upload = null;
        for (Decoder decoder : decoders) {
            try {
                upload = decoder.decode(query, body);
            } catch (IOException e) {
                upload = null;
            }
            if (upload != null) {
                break;
            }
        }
        if (upload == null) {
            send(exchange, 400, new byte[0]);
            return;
        }
        upload.query = query;
        upload.size = body.length;
        uploads.add(upload);
        StringBuilder json = new StringBuilder("{\"s\":");
        json.append(config[0] > upload.cfgVersion ? 900 : 901);
        if (!rejectedAppIds.isEmpty()) {
            json.append(",\"d\":[");
            for (int i = 0; i < rejectedAppIds.size(); i++) {
                json.append(i == 0 ? "\"" : ",\"").append(rejectedAppIds.get(i)).append('"');
            }
            json.append(']');
        }
        json.append('}');
        send(exchange, 200, gzip(json.toString().getBytes(StandardCharsets.UTF_8)));
    }

    private void handleConfig(HttpExchange exchange) throws IOException {
        configQueries.add(exchange.getRequestURI().getRawQuery());
        readAll(exchange.getRequestBody());
        int[] c = config;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(c[0]);
        out.writeInt(c[1]);
        out.writeInt(c[2]);
        out.writeInt(c[3]);
        out.writeInt(c[4]);
        out.writeByte(c[5]);
        out.writeShort(c[6]);
        out.writeShort(c[7]);
        out.writeByte(c[8]);
        send(exchange, 200, GioneeRC4.code(gzip(bytes.toByteArray())));
    }

    /**
     * The collector's packet: 0x15, len1+appKey, dataType (1 with public info, 2 without), cfgVer,
     * [len2+public JSON when dataType is 1], appCount(2), then per app: len1+appId, bodyLen(4),
     * recordCount(2), records of tag(1) len(2) JSON.
     */
    static class CollectorDecoder implements Decoder {
        @Override
        public Upload decode(String query, byte[] body) throws IOException {
            if (body.length == 0 || body[0] != 0x15 || query == null || !query.contains("&d=")) {
                return null;
            }
            DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(body));
            Upload upload = new Upload();
            upload.kind = "collector";
            in.readUnsignedByte();
            upload.appKey = readString(in, in.readUnsignedByte());
            int dataType = in.readUnsignedByte();
            upload.cfgVersion = in.readUnsignedByte();
            if (dataType == 1) {
                upload.publicInfo = readString(in, in.readUnsignedShort());
            }
            int appCount = in.readUnsignedShort();
            for (int a = 0; a < appCount; a++) {
                String appId = readString(in, in.readUnsignedByte());
                in.readInt();
                int recordCount = in.readUnsignedShort();
                for (int r = 0; r < recordCount; r++) {
                    int tag = in.readUnsignedByte();
                    upload.records.add(new Record(appId, tag, readString(in, in.readUnsignedShort())));
                }
            }
            if (in.available() != 0) {
                throw new IOException("trailing bytes");
            }
            return upload;
        }
    }

    /**
     * The SDK's (com.zaltavia.statistics) packet: 0x15, len1+appId, category 2, cfgVer,
     * recordCount(2), then records of tag(1) len(2) JSON, with no per-app blocks. Tags: 7 session,
     * 8 activity, 9 app event, 10 error.
     */
    static class SdkDecoder implements Decoder {
        @Override
        public Upload decode(String query, byte[] body) throws IOException {
            if (body.length < 2 || body[0] != 0x15 || body.length < body[1] + 5 || body[body[1] + 2] != 2) {
                return null;
            }
            DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(body));
            Upload upload = new Upload();
            upload.kind = "sdk";
            in.readUnsignedByte();
            upload.appKey = readString(in, in.readUnsignedByte());
            in.readUnsignedByte();
            upload.cfgVersion = in.readUnsignedByte();
            for (int r = in.readUnsignedShort(); r > 0; r--) {
                int tag = in.readUnsignedByte();
                String json = readString(in, in.readUnsignedShort());
                if (tag < 7 || tag > 10 || !json.startsWith("{")) {
                    return null;
                }
                upload.records.add(new Record(null, tag, json));
            }
            return in.available() == 0 ? upload : null;
        }
    }

    static String readString(DataInputStream in, int length) throws IOException {
        byte[] bytes = new byte[length];
        in.readFully(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    static byte[] gzip(byte[] data) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(bytes);
        gzip.write(data);
        gzip.close();
        return bytes.toByteArray();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** Starts the server on the given port (default: a free one) and prints its URLs. */
    public static void main(String[] args) throws IOException {
        StatisticsServer server = new StatisticsServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("upload: " + server.uploadUrl());
        System.out.println("config: " + server.syncCfgUrl());
    }
}
