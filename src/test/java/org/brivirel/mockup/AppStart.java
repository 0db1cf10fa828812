package org.brivirel.mockup;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.obtatec.agileapp.R;

import android.support.v7.widget.RecyclerView;

import com.zaltavia.statistics.core.ZaltaViaManager;

import org.brivirel.Dispatchers;
import org.brivirel.distribution.DistributionService;
import org.brivirel.mockup.app.AppItem;
import org.brivirel.mockup.app.AppItemStore;
import org.brivirel.mockup.ui.MainActivity;
import org.brivirel.mockup.upgrade.UpgradeManager;
import org.brivirel.runtime.ProviderManager;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;

import standin.AppStoreServer;
import standin.StatisticsServer;
import standin.UpgradeServer;

/**
 * The app's start (left out of the default test run; see README):
 *   mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 * Starts the stand-ins on 127.0.0.1 (app store serving run/store, upgrade server serving
 * run/upgrade on appupgrade.host's port, statistics server), lets Robolectric create the
 * Application from the manifest, puts the .rpk files of run/apps into the app's store, opens the
 * launcher activity and prints what the app did and what the screen shows. Then it asks the
 * "package" provider needUpdate for each app, as the runtime would, and taps the first button.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    static AppStoreServer store;
    static UpgradeServer upgrade;
    static StatisticsServer statistics;

    @BeforeClass
    public static void servers() throws Exception {
        store = new AppStoreServer(new File(System.getProperty("agileapp.run.store", "run/store")), 0);
        System.setProperty("agileapp.server.product", store.getApiUrl());
        System.setProperty("agileapp.server.test", store.getApiUrl());
        String host = System.getProperty("appupgrade.host");
        upgrade = new UpgradeServer(new File(System.getProperty("agileapp.run.upgrade", "run/upgrade")),
                Integer.parseInt(host.substring(host.lastIndexOf(':') + 1)));
        upgrade.start();
        // The statistics SDK is pointed at this server for both hosts, so its uploads can be
        // counted at the end.
        statistics = new StatisticsServer();
        System.setProperty("zaltavia.stats.host", statistics.baseUrl());
        System.setProperty("zaltavia.stats.backup.host", statistics.baseUrl());
        System.out.println("app store " + store.getApiUrl() + ", upgrade server " + host
                + ", statistics server " + statistics.baseUrl());
    }

    @AfterClass
    public static void stop() {
        store.stop();
        upgrade.stop();
        statistics.stop();
    }

    /**
     * Runs pending main-looper work every 20 ms until the condition holds or 10 s pass. It returns
     * the condition's last value, and callers here ignore it, so a timeout lets the run go on.
     */
    static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return condition.getAsBoolean();
    }

    /**
     * Reads the field off the UpgradeManager singleton, so it only fits that class's instance
     * fields, made accessible first.
     */
    static Object get(Field field) {
        try {
            return field.get(UpgradeManager.getInstance());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Prints each row of the list (name and button text); returns the first row's button. */
    static Button show(String title, MainActivity activity) {
        // Follows first children down from the content view to the list. A non-ViewGroup met first
        // throws ClassCastException.
        View view = activity.findViewById(android.R.id.content);
        while (!(view instanceof RecyclerView)) {
            view = ((ViewGroup) view).getChildAt(0);
        }
        RecyclerView list = (RecyclerView) view;
        // A RecyclerView's child count is its laid-out rows, not all of its adapter's items.
        System.out.println(title + ": " + list.getChildCount() + " rows");
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            System.out.println("  " + ((TextView) row.findViewById(R.id.name)).getText() + "  ["
                    + ((Button) row.findViewById(R.id.launch)).getText() + "]");
        }
        // null when the list has no rows, so the caller skips the tap.
        return list.getChildCount() == 0 ? null : (Button) list.getChildAt(0).findViewById(R.id.launch);
    }

    @Test
    public void start() throws Exception {
        // The manifest's Application class in this package, created by Robolectric before the
        // test.
        Application app = (Application) RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        for (String key : new String[] {"package", "statistics", "sysop"}) {
            System.out.println("provider \"" + key + "\": "
                    + ProviderManager.getDefault().getProvider(key).getClass().getName());
        }
        System.out.println("pay dispatcher: " + Dispatchers.getPayDispatcher().getClass().getName());
        System.out.println("app store dir: " + AppItemStore.getDownloadDir());
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            System.out.println("receiver: " + w.broadcastReceiver.getClass().getName() + " for "
                    + w.intentFilter.getAction(0));
        }
        Field state = UpgradeManager.class.getDeclaredField("state");
        state.setAccessible(true);
        // String.valueOf lets an enum, a string or null all be compared with "CHECKING".
        idleUntil(() -> !"CHECKING".equals(String.valueOf(get(state))));
        System.out.println("upgrade check at start: " + get(state) + ", upgrade available: "
                + UpgradeManager.getInstance().isUpgradeAvailable());

        File dir = new File(AppItemStore.getDownloadDir());
        // listFiles gives null for a missing directory, which copies nothing.
        File[] apps = new File(System.getProperty("agileapp.run.apps", "run/apps")).listFiles();
        for (File f : apps == null ? new File[0] : apps) {
            Files.copy(f.toPath(), new File(dir, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        System.out.println("copied into the app store: " + String.join(", ", dir.list()));
        // The first launch happens before any update check has marked an app.
        show("launcher screen", Robolectric.buildActivity(MainActivity.class).setup().get());

        // what the runtime asks the "package" provider
        DistributionService provider = (DistributionService) ProviderManager.getDefault().getProvider("package");
        // needUpdate answers from the current mark and starts the check that may set it later.
        for (AppItem item : AppItemStore.loadAppItems(app)) {
            System.out.println("needUpdate(" + item.getPackageName() + ") = " + provider.needUpdate(item.getPackageName()));
        }
        // Waits up to 10 s for any app to be marked; the test goes on if none is.
        idleUntil(() -> AppItemStore.loadAppItems(app).stream()
                .anyMatch(item -> item.getStatus() == AppItem.STATUS_NEED_UPDATE));
        // A new activity, so the list is built again from the store with the marks.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Button first = show("launcher screen after the update checks", activity);
        if (first != null) {
            first.performClick();
            Intent launched = shadowOf(activity).getNextStartedActivity();
            System.out.println("tap \"" + first.getText() + "\" on the first row: started "
                    + launched.getComponent().getClassName() + " " + launched.getExtras());
        }
        System.out.println("statistics SDK app id: " + ZaltaViaManager.getAppId() + "; statistics server received "
                + statistics.getUploads().size() + " uploads");
    }
}
