package com.zaltavia.statistics;

import static com.zaltavia.statistics.SdkTestSupport.awaitUploads;
import static com.zaltavia.statistics.SdkTestSupport.rows;
import static com.zaltavia.statistics.SdkTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.obtatec.gncustomerservice.aidl.server.IStatisticsInterface;
import com.zaltavia.statistics.core.ZaltaViaManager;
import com.zaltavia.statistics.util.DeviceInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;

import standin.ConsentProvider;
import standin.StatisticsServer;

/**
 * The user-experience gate on vendor devices. The instrumented package named below holds no class:
 * it only gives this test a Robolectric sandbox of its own, because DeviceInfo reads
 * ro.product.manufacturer, and SdkLogger the data-log marker folder, once, when they are loaded,
 * and must load after setUp.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, instrumentedPackages = "com.zaltavia.statistics.vendordevice")
public class ZaltaViaGateTest {
    private Application app;
    private File logFolder;

    @Before
    public void setUp() {
        // The manufacturer is read once, when DeviceInfo loads, so it has to be overridden before
        // anything touches that class. The first test asserts that this value made the device a
        // vendor device.
        ShadowSystemProperties.override("ro.product.manufacturer", "ACMEPHONE");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // SdkLogger looks for a folder of this exact name, and it also checks once at load.
        // Mounted storage plus this folder turn data-log mode on, which the last assertion of the
        // first test depends on.
        logFolder = new File(Environment.getExternalStorageDirectory(), "Statistics_SDK_1234567890savelog");
        logFolder.mkdirs();
        app = RuntimeEnvironment.getApplication();
        // Granted so the log file can be written inside the marker folder.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void onVendorDevicesUploadsWaitForTheUsersConsent() throws Exception {
        // Checked first, so that a wrong load order fails here and not as a puzzling upload count.
        assertTrue(DeviceInfo.isVendorDevice);
        SdkTestSupport.resetSdk();
        StatisticsServer server = new StatisticsServer();
        // Uploads go to this host. It is set before the manager starts.
        System.setProperty("zaltavia.stats.backup.host", server.baseUrl());
        try {
            // Registered before start, with no consent yet, so the first upload attempt must send
            // nothing.
            Robolectric.buildContentProvider(ConsentProvider.class).create(ConsentProvider.AUTHORITY);
            ZaltaViaManager manager = SdkTestSupport.start(app);
            manager.onEvent("e", "label", null);
            settle(app);
            // Enabling alone is not enough on a vendor device: the event stays stored and nothing
            // is uploaded until the provider reports consent.
            ZaltaViaManager.setEnabled(true);
            manager.uploadIfNeeded();
            awaitUploads(manager);
            assertEquals(0, server.getUploads().size());
            assertEquals(1, rows(app, "app_event").size());

            ContentValues consent = new ContentValues();
            consent.put("state", "Y");
            // Consent is given through the provider, and the SDK is enabled again before the next
            // attempt.
            app.getContentResolver().update(ConsentProvider.URI, consent, null, null);
            ZaltaViaManager.setEnabled(true);
            manager.uploadIfNeeded();
            awaitUploads(manager);
            // Lets the deletion of uploaded rows finish before the table is counted.
            settle(app);
            assertEquals(1, server.getUploads().size());
            assertEquals(0, rows(app, "app_event").size());
            // The marker folder on mounted storage turned data-log mode on; the lines go to its file.
            assertTrue(new File(logFolder, app.getPackageName() + "_Statistics_SDK.txt").length() > 0);
        } finally {
            server.stop();
        }
    }

    @Test
    public void withoutTheConsentProviderTheCustomerServiceIsAsked() throws Exception {
        SdkTestSupport.resetSdk();
        // With no ConsentProvider registered, the SDK binds to the customer service. This stub
        // reports the improvement state as on, so the upload goes through.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(IStatisticsInterface.class.getName()).setPackage("com.obtatec.gncustomerservice"),
                new ComponentName("com.obtatec.gncustomerservice", "StatisticsService"),
                new IStatisticsInterface.Stub() {
                    @Override
                    public boolean setUserImprovementState(boolean state) {
                        return false;
                    }

                    @Override
                    public boolean getUserImprovementState() {
                        return true;
                    }
                });
        StatisticsServer server = new StatisticsServer();
        System.setProperty("zaltavia.stats.backup.host", server.baseUrl());
        try {
            ZaltaViaManager manager = SdkTestSupport.start(app);
            manager.onEvent("e", "label", null);
            settle(app);
            ZaltaViaManager.setEnabled(true);
            // The service connection is delivered on the main looper. Idling it makes the answer
            // arrive before uploadIfNeeded asks.
            shadowOf(Looper.getMainLooper()).idle();
            manager.uploadIfNeeded();
            awaitUploads(manager);
            assertEquals(1, server.getUploads().size());
        } finally {
            server.stop();
        }
    }
}
