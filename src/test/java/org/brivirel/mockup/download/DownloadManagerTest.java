package org.brivirel.mockup.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.obtatec.appupgrade.UpgradeTestSupport;
import com.sun.net.httpserver.HttpServer;

import org.brivirel.mockup.StoreFixture;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Downloads through DownloadManager from the app-store stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DownloadManagerTest {

    static class Listener implements DownloadManager.DownloadListener {
        /**
         * Callbacks come on the download thread while the test thread reads, hence the concurrent
         * list and volatile fields.
         */
        final List<DownloadManager.DownloadProgress> progress = new CopyOnWriteArrayList<>();
        /**
         * Counted down on completion or on a failed report, so an await returns on either outcome.
         */
        final CountDownLatch done = new CountDownLatch(1);
        volatile String completed;
        volatile Thread thread;

        @Override
        public void onProgress(DownloadManager.DownloadProgress p) {
            progress.add(p);
            if (p.status == DownloadManager.STATUS_FAILED) {
                done.countDown();
            }
        }

        @Override
        public void onComplete(String path) {
            completed = path;
            thread = Thread.currentThread();
            done.countDown();
        }
    }

    File dir;

    @Before
    public void setUp() {
        // A fresh singleton per test, so no queue or context carries over from an earlier test.
        DownloadManager.clearInstance();
        DownloadManager.getInstance().init(RuntimeEnvironment.getApplication());
        dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "dl");
    }

    DownloadManager.DownloadTask task(String url, String path, String md5, Listener listener) {
        DownloadManager.DownloadTask task = new DownloadManager.DownloadTask();
        task.url = url;
        task.localPath = path;
        task.md5 = md5;
        task.listener = listener;
        return task;
    }

    String url(File served) {
        return StoreFixture.SERVER.getApiUrl().replace("vendorApi.php", "rpk/" + served.getName());
    }

    @Test
    public void downloadsWithProgressAndMatchingMd5() throws Exception {
        File served = StoreFixture.rpk(new File(StoreFixture.FOLDER, "dl.ok.rpk"), "dl.ok", 1, 200000);
        Listener listener = new Listener();
        // "sub" does not exist yet; the download has to create the parent directories.
        String path = dir + "/sub/dl.ok.rpk";

        int id = DownloadManager.getInstance().submit(task(url(served), path, StoreFixture.md5(served), listener));

        assertTrue(id > 0);
        assertTrue(listener.done.await(20, TimeUnit.SECONDS));
        assertEquals(path, listener.completed);
        assertEquals(StoreFixture.md5(served), StoreFixture.md5(new File(path)));
        // onComplete runs on a thread other than the test's.
        assertNotEquals(Thread.currentThread(), listener.thread);
        // about every tenth of the file
        assertTrue(listener.progress.size() >= 7 && listener.progress.size() <= 10);
        assertEquals(id, listener.progress.get(0).downloadId);
        // The last report only needs to be above 85; a final 100 is not required.
        assertTrue(listener.progress.get(listener.progress.size() - 1).percent > 85);
    }

    @Test
    public void md5MismatchAndFailureReportStatusAndRemoveTheFile() throws Exception {
        File served = StoreFixture.rpk(new File(StoreFixture.FOLDER, "dl.bad.rpk"), "dl.bad", 1, 1000);
        Listener mismatch = new Listener();
        Listener missing = new Listener();
        File badFile = new File(dir, "dl.bad.rpk");
        File missingFile = new File(dir, "missing.rpk");

        // "0123" can never equal a 32-character MD5, so the finished file always fails the check.
        DownloadManager.getInstance().submit(task(url(served), badFile.getPath(), "0123", mismatch));
        // The server has no such file, so the first report is already the failure.
        DownloadManager.getInstance().submit(task(url(new File("missing.rpk")), missingFile.getPath(), null, missing));

        assertTrue(mismatch.done.await(20, TimeUnit.SECONDS));
        assertTrue(missing.done.await(20, TimeUnit.SECONDS));
        assertEquals(null, mismatch.completed);
        assertEquals(DownloadManager.STATUS_FAILED, mismatch.progress.get(mismatch.progress.size() - 1).status);
        assertEquals(DownloadManager.STATUS_FAILED, missing.progress.get(0).status);
        // the files are removed just after the failure report
        UpgradeTestSupport.await("files removed", () -> !badFile.exists() && !missingFile.exists());
    }

    @Test
    public void progressPercentStaysBetweenZeroAndHundred() throws Exception {
        // 25 MB with its length (percent math past the int range), and a body of unknown length.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/big", exchange -> {
            // With 25,000,000 bytes, bytes times 100 is 2,500,000,000, above the int maximum of
            // 2,147,483,647.
            exchange.sendResponseHeaders(200, 25000000);
            try (OutputStream out = exchange.getResponseBody()) {
                for (int i = 0; i < 250; i++) {
                    out.write(new byte[100000]);
                }
            }
        });
        server.createContext("/chunked", exchange -> {
            // A length of 0 makes this server send chunked, with no Content-Length.
            exchange.sendResponseHeaders(200, 0);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(new byte[50000]);
            }
        });
        server.start();
        File bigFile = new File(dir, "big.bin");
        try {
            Listener big = new Listener();
            Listener chunked = new Listener();
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            DownloadManager.getInstance().submit(task(base + "/big", bigFile.getPath(), null, big));
            DownloadManager.getInstance().submit(task(base + "/chunked", dir + "/chunked.bin", null, chunked));

            assertTrue(big.done.await(60, TimeUnit.SECONDS));
            assertTrue(chunked.done.await(20, TimeUnit.SECONDS));
            assertEquals(25000000, bigFile.length());
            assertEquals(50000, new File(dir, "chunked.bin").length());
            for (DownloadManager.DownloadProgress p : big.progress) {
                assertTrue(p.toString(), p.percent >= 0 && p.percent <= 100);
            }
            assertTrue(big.progress.get(big.progress.size() - 1).percent > 85);
            for (DownloadManager.DownloadProgress p : chunked.progress) {
                assertTrue(p.toString(), p.percent >= 0 && p.percent <= 100);
            }
        } finally {
            server.stop(0);
            // Deleted so 25 MB isn't left in the files dir for later tests.
            bigFile.delete();
        }
    }

    @Test
    public void cancelStopsRunningAndQueuedDownloads() throws Exception {
        // Sends 100 kB in 1 kB steps 20 ms apart, until done or the client goes away.
        HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        slow.createContext("/slow", exchange -> {
            // About 2 s in all (100 steps of 20 ms), so it is still running when cancelled.
            exchange.sendResponseHeaders(200, 100000);
            try (OutputStream out = exchange.getResponseBody()) {
                for (int i = 0; i < 100; i++) {
                    out.write(new byte[1000]);
                    out.flush();
                    Thread.sleep(20);
                }
            } catch (Exception ignored) {
                // the client went away
            }
        });
        slow.start();
        try {
            File served = StoreFixture.rpk(new File(StoreFixture.FOLDER, "dl.next.rpk"), "dl.next", 1, 1000);
            Listener running = new Listener();
            Listener queued = new Listener();
            Listener next = new Listener();
            File queuedFile = new File(dir, "queued.rpk");
            DownloadManager manager = DownloadManager.getInstance();

            int runningId = manager.submit(task("http://127.0.0.1:" + slow.getAddress().getPort() + "/slow",
                    dir + "/slow.rpk", null, running));
            // Expected to wait behind the running download, so it never reports progress.
            int queuedId = manager.submit(task(url(served), queuedFile.getPath(), null, queued));
            long deadline = System.currentTimeMillis() + 20000;
            // Waits for the first report, so the cancel hits a transfer in progress.
            while (running.progress.isEmpty() && System.currentTimeMillis() < deadline) {
                Thread.sleep(10);
            }
            // The queued task is cancelled first so it can't start while the running one is being
            // cancelled.
            assertTrue(manager.postCancel(queuedId));
            assertTrue(manager.postCancel(runningId));

            manager.submit(task(url(served), dir + "/next.rpk", null, next));
            // Finishing a later task shows the queue still works after the cancels.
            assertTrue(next.done.await(20, TimeUnit.SECONDS));
            assertEquals(null, running.completed);
            assertEquals(null, queued.completed);
            assertTrue(queued.progress.isEmpty());
            assertFalse(queuedFile.exists());
        } finally {
            slow.stop(0);
        }
    }
}
