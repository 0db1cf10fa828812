package com.obtatec.zaltavia.statistics.ota;

import java.util.Properties;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs a test as the statistics collector: its own manifest and resource APK (package, version,
 * Application, service, permissions) in place of the app's.
 */
public class OtaTestRunner extends RobolectricTestRunner {

    public OtaTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected Properties getBuildSystemApiProperties() {
        // A copy is made and only the manifest and resource APK entries are swapped for the
        // collector's ones, so every other build property stays as it was.
        Properties app = super.getBuildSystemApiProperties();
        Properties ota = new Properties();
        ota.putAll(app);
        ota.setProperty("android_merged_manifest", app.getProperty("ota_merged_manifest"));
        ota.setProperty("android_resource_apk", app.getProperty("ota_resource_apk"));
        return ota;
    }
}
