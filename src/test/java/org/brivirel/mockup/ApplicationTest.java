package org.brivirel.mockup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.obtatec.appupgrade.UpgradeTestSupport;
import com.zaltavia.statistics.core.ZaltaViaManager;

import org.brivirel.Dispatchers;
import org.brivirel.mockup.app.AppItemStore;
import org.brivirel.mockup.download.AmigoSysOpProvider;
import org.brivirel.mockup.download.DistributionProvider;
import org.brivirel.mockup.download.StatisticsProvider;
import org.brivirel.mockup.upgrade.HomeKeyReceiver;
import org.brivirel.mockup.upgrade.UpgradeManager;
import org.brivirel.runtime.ProviderManager;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;

/** The manifest's Application wires the providers, the store, downloads and the upgrade check. */
@RunWith(RobolectricTestRunner.class)
public class ApplicationTest {

    @BeforeClass
    public static void servers() throws Exception {
        // Touching SERVER runs StoreFixture's static setup, which sets the server and statistics
        // properties before this class's Application exists.
        StoreFixture.SERVER.getApiUrl();
        // Singletons left from earlier classes in this JVM are cleared, so the check at start runs
        // against this class's server.
        UpgradeTestSupport.resetSingletons();
        UpgradeTestSupport.startServer();
    }

    @AfterClass
    public static void stop() {
        UpgradeTestSupport.stopServer();
    }

    @Test
    public void startRegistersProvidersAndRunsTheMainProcessWork() throws Exception {
        Application app = (Application) RuntimeEnvironment.getApplication();
        ProviderManager providers = ProviderManager.getDefault();
        assertTrue(providers.getProvider("package") instanceof DistributionProvider);
        assertTrue(providers.getProvider("statistics") instanceof StatisticsProvider);
        // The statistics SDK's app id is the app's package name.
        assertEquals(app.getPackageName(), ZaltaViaManager.getAppId());
        assertTrue(providers.getProvider("sysop") instanceof AmigoSysOpProvider);
        assertNotNull(Dispatchers.getPayDispatcher());
        // Downloaded apps go under files/rpk.
        assertEquals(new File(app.getFilesDir(), "rpk").getPath(), AppItemStore.getDownloadDir());

        boolean homeKey = false;
        // True if any registered receiver is a HomeKeyReceiver listening for
        // ACTION_CLOSE_SYSTEM_DIALOGS, the broadcast sent when the home key is pressed.
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            homeKey |= w.broadcastReceiver instanceof HomeKeyReceiver
                    && w.intentFilter.hasAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        }
        assertTrue(homeKey);
        // the check at start finds the upgrade server's newer version
        UpgradeTestSupport.await("upgrade check", () -> UpgradeManager.getInstance().isUpgradeAvailable());
        // and downloads it silently; nothing is left running for the next test
        UpgradeTestSupport.await("upgrade download", () -> UpgradeManager.getInstance().isDownloadCompleted());
    }
}
