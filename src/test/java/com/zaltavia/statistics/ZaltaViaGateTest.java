package com.zaltavia.statistics;

import static com.zaltavia.statistics.SdkTestSupport.awaitUploads;
import static com.zaltavia.statistics.SdkTestSupport.rows;
import static com.zaltavia.statistics.SdkTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;

import com.zaltavia.statistics.core.ZaltaViaManager;
import com.zaltavia.statistics.util.DeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemProperties;

import standin.ConsentProvider;
import standin.StatisticsServer;

/**
 * The user-experience gate on vendor devices. The instrumented package named below holds no class:
 * it only gives this test a Robolectric sandbox of its own, because DeviceInfo reads
 * ro.product.manufacturer once, when it is loaded, and must load after the property is set.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, instrumentedPackages = "com.zaltavia.statistics.vendordevice")
public class ZaltaViaGateTest {

    @Test
    public void onVendorDevicesUploadsWaitForTheUsersConsent() throws Exception {
        ShadowSystemProperties.override("ro.product.manufacturer", "ACMEPHONE");
        assertTrue(DeviceInfo.isVendorDevice);
        SdkTestSupport.resetSdk();
        Application app = RuntimeEnvironment.getApplication();
        StatisticsServer server = new StatisticsServer();
        System.setProperty("zaltavia.stats.backup.host", server.baseUrl());
        try {
            Robolectric.buildContentProvider(ConsentProvider.class).create(ConsentProvider.AUTHORITY);
            ZaltaViaManager manager = SdkTestSupport.start(app);
            manager.onEvent("e", "label", null);
            settle(app);
            ZaltaViaManager.setEnabled(true);
            manager.uploadIfNeeded();
            awaitUploads(manager);
            assertEquals(0, server.getUploads().size());
            assertEquals(1, rows(app, "app_event").size());

            ContentValues consent = new ContentValues();
            consent.put("state", "Y");
            app.getContentResolver().update(ConsentProvider.URI, consent, null, null);
            ZaltaViaManager.setEnabled(true);
            manager.uploadIfNeeded();
            awaitUploads(manager);
            settle(app);
            assertEquals(1, server.getUploads().size());
            assertEquals(0, rows(app, "app_event").size());
        } finally {
            server.stop();
        }
    }
}
