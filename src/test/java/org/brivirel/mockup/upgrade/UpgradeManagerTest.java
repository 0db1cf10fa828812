package org.brivirel.mockup.upgrade;

import static com.obtatec.appupgrade.UpgradeTestSupport.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Process;
import android.preference.PreferenceManager;

import com.obtatec.appupgrade.UpgradeTestSupport;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * UpgradeManager and HomeKeyReceiver as Application.initialize() drives them, against
 * the upgrade server stand-in. The platform Application keeps the start's own check out of the
 * way; ApplicationTest covers the check started by the manifest's Application.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpgradeManagerTest {

    private Application app;
    private NotificationManager notificationManager;

    @BeforeClass
    public static void startServer() throws Exception {
        UpgradeTestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        UpgradeTestSupport.stopServer();
    }

    @Before
    public void setUp() throws Exception {
        // Singletons live across tests in the same JVM; without the reset, a download completed by
        // one test would make the next check return false.
        UpgradeTestSupport.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Check and silent download as at app start; returns the completion notification. */
    private Notification checkAndDownload() throws Exception {
        UpgradeManager manager = UpgradeManager.getInstance();
        manager.setContext(app);
        // True means a check was started; a repeated check after a completed download returns
        // false.
        assertTrue(manager.checkUpgrade(false));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app)
                .contains(UpgradeManager.REQUEST_TIME_KEY));
        await("download", manager::isDownloadCompleted);
        assertTrue(manager.isUpgradeAvailable());
        // Completion is posted under id 1235, and a silent download leaves id 1000 empty.
        Notification complete = shadowOf(notificationManager).getNotification(1235);
        assertNotNull(complete);
        assertNull(shadowOf(notificationManager).getNotification(1000));
        return complete;
    }

    private void assertInstallerStarted() throws Exception {
        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals("content", installer.getData().getScheme());
        assertEquals("com.obtatec.agileapp.fileprovider", installer.getData().getAuthority());
        // Reading the URI path as a local file works because the stub FileProvider puts the
        // absolute path in the URI.
        assertArrayEquals(UpgradeTestSupport.apk,
                Files.readAllBytes(new File(installer.getData().getPath()).toPath()));
        // After the hand-off to the installer, the completion notification is gone and
        // upgrade_info_prefs is emptied.
        assertNull(shadowOf(notificationManager).getNotification(1235));
        assertTrue(app.getSharedPreferences("upgrade_info_prefs", Context.MODE_PRIVATE).getAll().isEmpty());
    }

    @Test
    public void checkDownloadsSilentlyAndTapOnCompleteInstalls() throws Exception {
        // The server and its code log live for the whole class, so only codes logged after this
        // point are compared, in order.
        int logged = UpgradeTestSupport.server.loggedCodes().size();
        Notification complete = checkAndDownload();
        assertEquals(Arrays.asList(10, 12100, 11100),
                UpgradeTestSupport.server.loggedCodes().subList(logged, logged + 3));
        assertNotNull(complete.contentIntent);

        complete.contentIntent.send();
        // The installer starts asynchronously after the PendingIntent is sent, hence the wait.
        await("installer", () -> shadowOf(app).peekNextStartedActivity() != null);
        assertInstallerStarted();
    }

    @Test
    public void homeKeyInstallsOnlyInBackground() throws Exception {
        checkAndDownload();
        // A second check neither starts another download nor drops the completed state.
        assertFalse(UpgradeManager.getInstance().checkUpgrade(false));
        assertTrue(UpgradeManager.getInstance().isDownloadCompleted());
        HomeKeyReceiver receiver = new HomeKeyReceiver();
        app.registerReceiver(receiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        Intent homeKey = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey");

        // In the foreground the home key starts nothing, even with a completed download.
        setImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        app.sendBroadcast(homeKey);
        await("foreground home key", () -> true);
        assertNull(shadowOf(app).peekNextStartedActivity());

        setImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        // In the background only the homekey reason counts; recentapps starts nothing.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps"));
        await("other reason", () -> true);
        assertNull(shadowOf(app).peekNextStartedActivity());
        app.sendBroadcast(homeKey);
        await("installer", () -> shadowOf(app).peekNextStartedActivity() != null);
        assertInstallerStarted();
    }

    /**
     * Makes this app's own process the only one reported, at the given importance.
     */
    private void setImportance(int importance) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), Process.myPid(), null);
        info.importance = importance;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(info));
    }
}
