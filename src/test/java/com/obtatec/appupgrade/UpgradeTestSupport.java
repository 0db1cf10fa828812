package com.obtatec.appupgrade;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obtatec.appupgrade.jar.logic.AppUpgradeImpl;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.function.BooleanSupplier;

import standin.UpgradeServer;

/** The upgrade server stand-in on the loopback port that appupgrade.host names, and resets. */
public final class UpgradeTestSupport {

    /**
     * The version the server offers after startServer().
     */
    public static final int NEW_CODE = 10102002;
    public static final String NEW_NAME = "1.1.3";

    public static UpgradeServer server;
    public static File folder;
    public static byte[] apk;

    public static void startServer() throws IOException {
        String host = System.getProperty("appupgrade.host", "");
        assertTrue(host, host.startsWith("http://127.0.0.1:"));
        folder = Files.createTempDirectory("upgrade-server").toFile();
        // 300 KB from a fixed seed, so every run serves the same bytes and tests can compare
        // downloads with apk.
        apk = new byte[300 * 1024];
        new Random(7).nextBytes(apk);
        Files.write(new File(folder, "agileapp.apk").toPath(), apk);
        setVersion(NEW_CODE, NEW_NAME);
        server = new UpgradeServer(folder, Integer.parseInt(host.substring(host.lastIndexOf(':') + 1)));
        server.start();
    }

    public static void stopServer() {
        server.stop();
    }

    public static void setVersion(int code, String name) throws IOException {
        // Rewrites the whole file each time, always with the release note Fixes.
        Files.write(new File(folder, "version.properties").toPath(), ("versionCode=" + code
                + "\nversionName=" + name + "\nreleaseNote=Fixes\n").getBytes(StandardCharsets.UTF_8));
    }

    /** Drops the process-wide singletons, as a new process start would. */
    public static void resetSingletons() throws Exception {
        // The holder's INSTANCE gets a fresh object from the private constructor, not null.
        Field impl = AppUpgradeImpl.class.getDeclaredField("sAppUpgradeManager");
        impl.setAccessible(true);
        impl.set(null, null);
        Class<?> holder = Class.forName("org.brivirel.mockup.upgrade.UpgradeManager$SingletonHolder");
        Field instance = holder.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        Constructor<?> ctor = Class.forName("org.brivirel.mockup.upgrade.UpgradeManager")
                .getDeclaredConstructor();
        ctor.setAccessible(true);
        instance.set(null, ctor.newInstance());
    }

    /**
     * While the test holds the stand-in's lock, waits until a log request is held there (the
     * job that sent it waits in DOWNLOADING or CHECKING).
     */
    public static void awaitHeldLogRequest() throws InterruptedException {
        // A thread BLOCKED with UpgradeServer.log on its stack is the request waiting on the lock
        // the test holds.
        await("held log request", () -> Thread.getAllStackTraces().entrySet().stream()
                .anyMatch(e -> e.getKey().getState() == Thread.State.BLOCKED
                        && Arrays.stream(e.getValue()).anyMatch(f -> f.getMethodName().equals("log")
                                && f.getClassName().equals(UpgradeServer.class.getName()))));
    }

    /** Runs the main looper until done() holds, for at most 20 s. */
    public static void await(String what, BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for " + what);
            }
            // Idling the main looper runs callbacks posted there; the 10 ms sleep gives worker
            // threads time to move on.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One more idle runs anything posted just as the condition became true.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
