package org.brivirel.mockup;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.AppStoreServer;

/**
 * One app-store stand-in per JVM (ServerApi reads its address once), .rpk files built in code.
 * Tests that start the manifest's Application touch SERVER in a @BeforeClass.
 */
public final class StoreFixture {
    public static final File FOLDER;
    public static final AppStoreServer SERVER;

    static {
        try {
            // A static initializer runs once per class loader, so every test class in the JVM
            // shares this folder and server.
            FOLDER = Files.createTempDirectory("appstore").toFile();
            SERVER = new AppStoreServer(FOLDER, 0);
        } catch (Exception e) {
            // A checked exception can't leave a static initializer. After this error, later uses
            // of the class fail with NoClassDefFoundError.
            throw new ExceptionInInitializerError(e);
        }
        System.setProperty("agileapp.server.product", SERVER.getApiUrl());
        System.setProperty("agileapp.server.test", SERVER.getApiUrl());
        // the app's start sets the statistics SDK going: keep it on this machine (a closed port)
        System.setProperty("zaltavia.stats.host", "http://127.0.0.1:9");
        // The backup host is also closed, so neither statistics address leaves the machine.
        System.setProperty("zaltavia.stats.backup.host", "http://127.0.0.1:9");
    }

    /** Writes an .rpk (zip with manifest.json) padded with {@code size} random stored bytes. */
    public static File rpk(File file, String pkg, int versionCode, int size) throws Exception {
        file.getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            zip.putNextEntry(new ZipEntry("manifest.json"));
            // versionName is "1." plus the code, so version 3 becomes "1.3".
            zip.write(("{\"package\":\"" + pkg + "\",\"name\":\"App " + pkg + "\",\"versionName\":\"1."
                    + versionCode + "\",\"versionCode\":" + versionCode + "}").getBytes("UTF-8"));
            zip.putNextEntry(new ZipEntry("app.js"));
            byte[] body = new byte[size];
            // Seeded with versionCode, so files with the same code and size are identical, and
            // different codes give different bytes and MD5s.
            new Random(versionCode).nextBytes(body);
            zip.write(body);
        }
        return file;
    }

    public static String md5(File file) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()))) {
            // Two lowercase hex digits per byte give a 32-character digest.
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private StoreFixture() {
    }
}
