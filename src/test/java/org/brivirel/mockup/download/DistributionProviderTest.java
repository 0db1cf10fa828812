package org.brivirel.mockup.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.obtatec.appupgrade.UpgradeTestSupport;

import org.brivirel.fetch.FetchResult;
import org.brivirel.mockup.StoreFixture;
import org.brivirel.mockup.app.AppItem;
import org.brivirel.mockup.app.AppItemStore;
import org.brivirel.runtime.ProviderManager;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

/** The app's "package" provider against the app-store stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DistributionProviderTest {

    Context app;
    DistributionProvider provider;
    File out;

    @BeforeClass
    public static void servers() {
        // Touching SERVER runs StoreFixture's setup before Robolectric creates the Application.
        StoreFixture.SERVER.getApiUrl();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The provider the manifest's Application registered under "package".
        provider = (DistributionProvider) ProviderManager.getDefault().getProvider("package");
        out = new File(app.getCacheDir(), "out.rpk");
    }

    /** fetch blocks until the download callback: run it on a worker while the main looper idles. */
    FetchResult fetchOnWorker(String pkg) throws Exception {
        AtomicReference<FetchResult> result = new AtomicReference<>();
        Thread worker = new Thread(() -> result.set(provider.fetch(pkg, "1.0", out.getPath())));
        worker.start();
        // Volley answers on the main looper: idle it only once fetch waits, or the wake-up is lost.
        long deadline = System.currentTimeMillis() + 20000;
        while (worker.getState() != Thread.State.TIMED_WAITING && System.currentTimeMillis() < deadline) {
            Thread.sleep(5);
        }
        // await is what idles the main looper, so Volley's answer reaches fetch and the worker can
        // end.
        UpgradeTestSupport.await("fetch", () -> !worker.isAlive());
        return result.get();
    }

    @Test
    public void storedAppIsCopiedAndUnknownAppIsLookedUpDownloadedAndStored() throws Exception {
        // An app already in the download dir is found by loadAppItems. fetch then copies it
        // without the network, so it can run on the test thread.
        File stored = StoreFixture.rpk(new File(AppItemStore.getDownloadDir(), "a3.stored.rpk"), "a3.stored", 1, 100);
        AppItemStore.loadAppItems(app);
        assertEquals(FetchResult.OK, provider.fetch("a3.stored", "1.1", out.getPath()));
        assertArrayEquals(Files.readAllBytes(stored.toPath()), Files.readAllBytes(out.toPath()));

        File served = StoreFixture.rpk(new File(StoreFixture.FOLDER, "a3.remote-3.rpk"), "a3.remote", 3, 50000);
        assertEquals(FetchResult.OK, fetchOnWorker("a3.remote"));
        assertEquals(StoreFixture.md5(served), StoreFixture.md5(out));
        AppItem item = AppItemStore.getAppItem(app, "a3.remote");
        // Stored as "<package>.rpk" in the download dir, whatever name the server used.
        assertEquals(new File(AppItemStore.getDownloadDir(), "a3.remote.rpk"), item.getFile());
        assertEquals(3, item.getVersionCode());
        assertEquals(AppItem.STATUS_INSTALLED, item.getStatus());
    }

    @Test
    public void packageNameWithASlashIsStoredInTheDownloadDir() throws Exception {
        StoreFixture.rpk(new File(StoreFixture.FOLDER, "a3.slash.rpk"), "a3.vendor/slash", 1, 100);
        assertEquals(FetchResult.OK, fetchOnWorker("a3.vendor/slash"));
        // The slash in the package does not make a subdirectory: the file sits directly in the
        // download dir.
        assertEquals(new File(AppItemStore.getDownloadDir()),
                AppItemStore.getAppItem(app, "a3.vendor/slash").getFile().getParentFile());
    }

    @Test
    public void unknownToTheServerIsUnavailable() throws Exception {
        assertEquals(FetchResult.PACKAGE_UNAVAILABLE, fetchOnWorker("a3.nowhere"));
        // A failed lookup leaves no item in the store.
        assertEquals(null, AppItemStore.getAppItem(app, "a3.nowhere"));
    }

    @Test
    public void newerServerVersionIsDownloadedAndMarksTheItemForUpdate() throws Exception {
        StoreFixture.rpk(new File(AppItemStore.getDownloadDir(), "a4.app.rpk"), "a4.app", 1, 100);
        AppItemStore.loadAppItems(app);
        // The server now has version 2 against the stored version 1.
        StoreFixture.rpk(new File(StoreFixture.FOLDER, "a4.app-2.rpk"), "a4.app", 2, 100);

        // The first answer comes from the current mark; the check it starts sets the mark later.
        assertFalse(provider.needUpdate("a4.app"));
        UpgradeTestSupport.await("update mark",
                () -> AppItemStore.getAppItem(app, "a4.app").getStatus() == AppItem.STATUS_NEED_UPDATE);
        assertTrue(provider.needUpdate("a4.app"));
        assertEquals(2, AppItemStore.getAppItem(app, "a4.app").getVersionCode());
        // the list reloads the store without losing the mark
        AppItemStore.loadAppItems(app);
        assertTrue(provider.needUpdate("a4.app"));
    }
}
