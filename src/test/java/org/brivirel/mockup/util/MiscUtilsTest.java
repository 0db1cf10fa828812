package org.brivirel.mockup.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import org.brivirel.BaseApplication;
import org.brivirel.mockup.Application;
import org.brivirel.mockup.storage.StorageManager2;
import org.brivirel.mockup.storage.StorageManager2Test;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

/** A13: device and app info, the md5 hex digests and the signature digest. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class MiscUtilsTest {
    private static final String MD5_ABC = "900150983cd24fb0d6963f7d28e17f72";

    @Test
    public void deviceAndAppInfo() throws Exception {
        StorageManager2Test.resetStorageManager();
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("1.1.2.c", MiscUtils.AppInfo.getVersionName(context));
        assertEquals(10102001, MiscUtils.AppInfo.getVersionCode(context));

        // No IMEI from the platform: "unknown", remembered in the key/value store.
        assertEquals("unknown", MiscUtils.DeviceInfo.getImei(context));
        StorageManager2.getInstance().getStorage(context).commit();
        assertEquals("unknown", StorageManager2.getInstance().getStorage(context).getString("imei"));
    }

    @Test
    public void md5Hashes() throws Exception {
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
        signed.signatures = new Signature[] {new Signature("616263"), new Signature("00")};
        shadowOf(context.getPackageManager()).installPackage(signed);
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d",
                Application.SignatureUtil.getSignatureDigest(context, "com.example.signed", "SHA1"));
        assertNull(Application.SignatureUtil.getSignatureDigest(context, "com.example.signed", "MD5"));
        assertNull(Application.SignatureUtil.getSignatureDigest(context, "com.example.none", "SHA1"));
    }
}
