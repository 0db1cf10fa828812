package org.brivirel.mockup.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.telephony.TelephonyManager;

import org.brivirel.BaseApplication;
import org.brivirel.mockup.Application;
import org.brivirel.mockup.storage.StorageManager;
import org.brivirel.mockup.storage.StorageManagerTest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

/** Device and app info, installer and link intents, the md5 hex digests and the signature digest. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class MiscUtilsTest {
    /**
     * Lower-case hex MD5 of the three bytes "abc".
     */
    private static final String MD5_ABC = "900150983cd24fb0d6963f7d28e17f72";

    @Test
    public void deviceAndAppInfo() throws Exception {
        StorageManagerTest.resetStorageManager();
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("1.1.2.c", MiscUtils.AppInfo.getVersionName(context));
        assertEquals(10102001, MiscUtils.AppInfo.getVersionCode(context));

        // No IMEI from the platform: "unknown", remembered in the key/value store.
        assertEquals("unknown", MiscUtils.DeviceInfo.getImei(context));
        // The IMEI fallback is stored under the key imei; commit is called before reading it back.
        StorageManager.getInstance().getStorage(context).commit();
        assertEquals("unknown", StorageManager.getInstance().getStorage(context).getString("imei"));

        // Without the phone-state permission the platform throws: "unknown" as well.
        StorageManager.getInstance().getStorage(context).putString("imei", "");
        StorageManager.getInstance().getStorage(context).commit();
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
                .setReadPhoneStatePermission(false);
        assertEquals("unknown", MiscUtils.DeviceInfo.getImei(context));
    }

    @Test
    public void installerAndBrowserIntents() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File apk = File.createTempFile("upgrade", ".apk");
        MiscUtils.AppInfo.installApk(context, apk);
        Intent installer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The stub FileProvider builds the URI as authority plus encoded absolute path; a temp
        // path with nothing to encode keeps it verbatim.
        assertEquals("content://com.obtatec.agileapp.fileprovider" + apk.getAbsolutePath(),
                installer.getData().toString());
        // The installer only gets the content URI, so it needs the read grant to open the file.
        assertTrue((installer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        apk.delete();

        // No stock browser on the device, another browser: that one opens the link.
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Main");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(browser, filter);
        // With activity checks on, starting an intent that no activity resolves throws, so the
        // link must resolve to the added browser.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        MiscUtils.BrowserUtils.openBrowser(context, "http://127.0.0.1/page");
        Intent link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("http://127.0.0.1/page", link.getDataString());
        // No package is set on the intent: any browser that resolves it may open the link.
        assertNull(link.getPackage());
    }

    @Test
    public void md5Hashes() throws Exception {
        // Md5Utils.md5 answers in upper case, while DigestUtils.md5 and Md5Utils.fileMd5 answer in
        // lower case.
        assertEquals(MD5_ABC.toUpperCase(), Md5Utils.md5("abc"));
        assertEquals(MD5_ABC, DigestUtils.md5("abc"));
        File file = File.createTempFile("md5", ".bin");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("abc".getBytes());
        }
        assertEquals(MD5_ABC, Md5Utils.fileMd5(file));
        file.delete();

        // The app's signature digest: SHA1 of the first signature only, null for another
        // algorithm or an unknown package.
        Context context = RuntimeEnvironment.getApplication();
        PackageInfo signed = new PackageInfo();
        signed.packageName = "com.example.signed";
        // Signature takes hex, so "616263" is the bytes "abc", whose SHA-1 is the expected digest;
        // the second signature is ignored.
        signed.signatures = new Signature[] {new Signature("616263"), new Signature("00")};
        shadowOf(context.getPackageManager()).installPackage(signed);
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d",
                Application.SignatureUtil.getSignatureDigest(context, "com.example.signed", "SHA1"));
        assertNull(Application.SignatureUtil.getSignatureDigest(context, "com.example.signed", "MD5"));
        assertNull(Application.SignatureUtil.getSignatureDigest(context, "com.example.none", "SHA1"));
    }
}
