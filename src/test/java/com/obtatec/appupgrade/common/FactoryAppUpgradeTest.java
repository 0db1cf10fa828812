package com.obtatec.appupgrade.common;

import static com.obtatec.appupgrade.UpgradeTestSupport.NEW_CODE;
import static com.obtatec.appupgrade.UpgradeTestSupport.NEW_NAME;
import static com.obtatec.appupgrade.UpgradeTestSupport.apk;
import static com.obtatec.appupgrade.UpgradeTestSupport.await;
import static com.obtatec.appupgrade.UpgradeTestSupport.server;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.obtatec.appupgrade.UpgradeTestSupport;
import com.obtatec.appupgrade.jar.IAppUpgrade;
import com.obtatec.appupgrade.jar.IDownloadManager;
import com.obtatec.appupgrade.jar.IVersionInfo;
import com.obtatec.appupgrade.jar.logic.AppUpgradeImpl;
import com.obtatec.appupgrade.jar.logic.CheckManager;
import com.obtatec.appupgrade.jar.logic.DownloadManager;
import com.obtatec.appupgrade.jar.logic.DownloadManager.EventType;
import com.obtatec.appupgrade.jar.logic.InstallManager;
import com.obtatec.appupgrade.jar.logic.State;
import com.obtatec.appupgrade.jar.logic.vo.NewVersion;
import com.obtatec.appupgrade.jar.net.Job;
import com.obtatec.appupgrade.jar.net.PatchJob;
import com.obtatec.appupgrade.jar.storage.NewVersionPrefs;
import com.obtatec.appupgrade.jar.storage.UpgradePrefs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.function.Consumer;

import io.sigpipe.jbsdiff.Diff;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The upgrade library through FactoryAppUpgrade, against the upgrade server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FactoryAppUpgradeTest {

    private static final String AUTHORITY = "com.obtatec.agileapp.fileprovider";

    /** Records every answer of the check, download and install callbacks in order. */
    static class Answers implements CheckManager.CheckCallBack, DownloadManager.DownloadCallBack,
            InstallManager.InstallCallBack {
        /**
         * Callbacks arrive on job threads while the test thread reads the list through next(), so
         * the list is synchronized.
         */
        final List<Object> all = Collections.synchronizedList(new ArrayList<>());
        /**
         * Progress only overwrites these two fields and never adds to the list, so list indices
         * count results, errors and events alone.
         */
        int total;
        int current;

        @Override
        public void onResult(boolean flag) {
            all.add(flag);
        }

        @Override
        public void onError(int errorCode) {
            all.add(errorCode);
        }

        @Override
        public void onDownloading(int totalSize, int currentSize) {
            total = totalSize;
            current = currentSize;
        }

        @Override
        public void onEvent(EventType event) {
            all.add(event);
        }

        /**
         * Indices run across the whole test, so each step waits on the next unused position.
         * Answers that arrive late still land at a known index.
         */
        Object next(int index) throws InterruptedException {
            await("answer " + index, () -> all.size() > index);
            return all.get(index);
        }
    }

    private Application app;
    private String pkg;
    private IAppUpgrade upgrade;
    private Answers answers;
    private File dir;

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
        // Without this reset the factory would hand back the instance of the previous test along
        // with its state.
        UpgradeTestSupport.resetSingletons();
        UpgradeTestSupport.setVersion(NEW_CODE, NEW_NAME);
        app = RuntimeEnvironment.getApplication();
        pkg = app.getPackageName();
        upgrade = FactoryAppUpgrade.getAppUpgrade(app, pkg);
        answers = new Answers();
        // Downloads land here as pkg + "_" + NEW_NAME + ".apk".
        dir = new File(app.getExternalCacheDir(), "upgrade");
    }

    private State state() {
        return ((AppUpgradeImpl) upgrade).getState();
    }

    private CheckManager.Request checkRequest() {
        return new CheckManager.Request().setIgnore(true).setCallBack(answers);
    }

    private DownloadManager.Request downloadRequest() {
        return new DownloadManager.Request().setLocalDirectory(dir.getPath()).setCallBack(answers);
    }

    private void check() throws Exception {
        // The index is taken before the call, so check() works at any point in a test.
        int index = answers.all.size();
        upgrade.checkAppVersion(checkRequest());
        assertEquals(true, answers.next(index));
    }

    private void setNetwork(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection at all. Connected is reported as mobile, not
        // Wi-Fi.
        shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true,
                NetworkInfo.State.CONNECTED) : null);
    }

    private int count(int logCode) {
        return Collections.frequency(server.loggedCodes(), logCode);
    }

    /** Waits until the download job of the manager has returned from run(). */
    private void awaitJobDone(IDownloadManager manager) throws Exception {
        // This reads the private field mDownloadJob by name, so renaming that field breaks this
        // helper.
        Field field = DownloadManager.class.getDeclaredField("mDownloadJob");
        field.setAccessible(true);
        await("job end", () -> {
            try {
                Job job = (Job) field.get(manager);
                // No job counts as finished, as does a job whose run() has returned.
                return job == null || !job.isRunning();
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void checkVersionInfoDownloadAndInstall() throws Exception {
        // Installing before any check answers 4001 and takes answer index 0.
        upgrade.installApk(new InstallManager.Request().setCallBack(answers));
        assertEquals(4001, answers.next(0));

        check();
        assertEquals(State.READY_TO_DOWNLOAD, state());
        IVersionInfo info = upgrade.getVersionInfo();
        assertEquals(NEW_NAME, info.getNewVersionNum());
        assertEquals(NEW_CODE, info.getNewVersionCode());
        assertEquals("Fixes", info.getReleaseNote());
        assertEquals(apk.length, info.getDownloadFileSize());
        assertFalse(info.isForceMode());

        IDownloadManager manager = upgrade.downloadApk(downloadRequest());
        assertEquals(EventType.DOWNLOADING, answers.next(2));
        assertEquals(EventType.DOWNLOAD_COMPLETE, answers.next(3));
        assertEquals(State.DOWNLOAD_COMPLETE, state());
        // The last progress call reports the full size as both total and current.
        assertEquals(apk.length, answers.current);
        assertEquals(apk.length, answers.total);
        File file = new File(dir, pkg + "_" + NEW_NAME + ".apk");
        assertEquals(file.getPath(), manager.getDownloadPath());
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));

        // The authority set here is the one the installer intent's content URI carries.
        upgrade.installApk(new InstallManager.Request().setFileProviderAuthority(AUTHORITY)
                .setCallBack(answers));
        assertEquals(true, answers.next(4));
        assertEquals(State.INSTALLING, state());
        // The installed version name is stored here and read back on the next start.
        assertEquals(NEW_NAME, new UpgradePrefs(app, pkg).getString("key_install_version_name", ""));
        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals(AUTHORITY, installer.getData().getAuthority());
        assertEquals(file.getPath(), installer.getData().getPath());
    }

    @Test
    public void checkAnswersErrorsAndNothingNewer() throws Exception {
        // With no active network the check answers 1001.
        setNetwork(false);
        upgrade.checkAppVersion(checkRequest());
        assertEquals(1001, answers.next(0));
        setNetwork(true);

        CheckManager.Request missing = checkRequest();
        // A path the server does not have answers 1002, and so does a body that is an APK rather
        // than JSON.
        missing.setCheckUrl("http://127.0.0.1:" + server.getPort() + "/missing?");
        upgrade.checkAppVersion(missing);
        assertEquals(1002, answers.next(1));
        CheckManager.Request notJson = checkRequest();
        notJson.setCheckUrl("http://127.0.0.1:" + server.getPort() + "/apk/agileapp.apk?");
        upgrade.checkAppVersion(notJson);
        assertEquals(1002, answers.next(2));
        // Failed checks leave the state at INITIAL.
        assertEquals(State.INITIAL, state());

        // The log call after a found version blocks on the stand-in: a second check meets the first.
        synchronized (server) {
            // The second check arrives while the first is still running and answers 2001. The
            // first check's true only arrives once the lock is released.
            upgrade.checkAppVersion(checkRequest());
            upgrade.checkAppVersion(checkRequest());
            assertEquals(2001, answers.next(3));
        }
        assertEquals(true, answers.next(4));
        ((AppUpgradeImpl) upgrade).setState(State.INSTALLING);
        upgrade.checkAppVersion(checkRequest());
        assertEquals(2002, answers.next(5));

        UpgradeTestSupport.setVersion(10102001, "1.1.2.c");
        ((AppUpgradeImpl) upgrade).setState(State.INITIAL);
        upgrade.checkAppVersion(checkRequest());
        // With the version at 10102001 / "1.1.2.c" the check answers false and the state stays
        // INITIAL.
        assertEquals(false, answers.next(6));
        assertEquals(State.INITIAL, state());
    }

    @Test
    public void downloadNeedsCheckAllowedNetworkAndMatchingMd5() throws Exception {
        // A download before any check answers 3001.
        upgrade.downloadApk(downloadRequest());
        assertEquals(3001, answers.next(0));
        check();

        DownloadManager.Request wifiOnly = downloadRequest();
        // A Wi-Fi-only request answers 3005 on this network.
        wifiOnly.setNetType(DownloadManager.Request.NET_TYPE_WIFI);
        upgrade.downloadApk(wifiOnly);
        assertEquals(3005, answers.next(2));

        File served = new File(UpgradeTestSupport.folder, "agileapp.apk");
        byte[] changed = apk.clone();
        // One flipped bit makes the MD5 differ. The download then answers 3006, deletes the file
        // and falls back to READY_TO_DOWNLOAD.
        changed[100] ^= 1;
        Files.write(served.toPath(), changed);
        try {
            IDownloadManager manager = upgrade.downloadApk(downloadRequest());
            assertEquals(EventType.DOWNLOADING, answers.next(3));
            assertEquals(3006, answers.next(4));
            assertEquals(State.READY_TO_DOWNLOAD, state());
            assertFalse(new File(manager.getDownloadPath()).exists());
        } finally {
            // The server and its folder are shared by the whole class, so the original bytes must
            // be restored even when an assertion fails.
            Files.write(served.toPath(), apk);
        }
    }

    /** Changes the stored check result the way a server answer with these values would. */
    private void storeVersion(Consumer<NewVersion> change) {
        // This runs after check(), so the next download uses the changed values.
        NewVersionPrefs prefs = new NewVersionPrefs(app, pkg);
        NewVersion version = prefs.getNewVersion();
        change.accept(version);
        prefs.setNewVersion(version);
    }

    @Test
    public void downloadWithoutRoomEndsWith1003() throws Exception {
        check();
        // 1L << 50 bytes (1,125,899,906,842,624) is more room than any storage has. The download
        // answers DOWNLOADING, then 1003.
        storeVersion(v -> v.setFileSize(1L << 50));
        upgrade.downloadApk(downloadRequest());
        assertEquals(EventType.DOWNLOADING, answers.next(1));
        assertEquals(1003, answers.next(2));
        assertEquals(State.READY_TO_DOWNLOAD, state());
    }

    @Test
    public void downloadFromFailingServerEndsWith1001() throws Exception {
        check();
        // A 404 on the APK URL ends the download with 1001. The job is awaited before the state is
        // read.
        storeVersion(v -> v.setStrUrl("http://127.0.0.1:" + server.getPort() + "/apk/missing.apk"));
        IDownloadManager manager = upgrade.downloadApk(downloadRequest());
        assertEquals(EventType.DOWNLOADING, answers.next(1));
        assertEquals(1001, answers.next(2));
        awaitJobDone(manager);
        assertEquals(State.READY_TO_DOWNLOAD, state());
    }

    @Test
    public void patchWithoutStorageOrRoomEndsTheDownload() throws Exception {
        check();
        storeVersion(v -> v.setPatchFile(true));
        // A patch download with storage removed ends with 3003.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        upgrade.downloadApk(downloadRequest());
        assertEquals(EventType.DOWNLOADING, answers.next(1));
        assertEquals(3003, answers.next(2));
        assertEquals(State.READY_TO_DOWNLOAD, state());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // With storage back, a total size of 1L << 50 ends the patch download with 1003.
        storeVersion(v -> v.setTotalFileSize(1L << 50));
        upgrade.downloadApk(downloadRequest());
        assertEquals(EventType.DOWNLOADING, answers.next(3));
        assertEquals(1003, answers.next(4));
        assertEquals(State.READY_TO_DOWNLOAD, state());
    }

    @Test
    public void pauseRestartAndCancel() throws Exception {
        check();
        IDownloadManager manager;
        // The stand-in's log endpoint waits while the test holds its lock: the job stays in
        // DOWNLOADING at its log call (code 12100), before any byte arrives.
        synchronized (server) {
            manager = upgrade.downloadApk(downloadRequest());
            assertEquals(EventType.DOWNLOADING, answers.next(1));
            // This ensures the job is inside its log call before cancel, so no byte has been
            // written yet.
            UpgradeTestSupport.awaitHeldLogRequest();
            // Cancel answers DOWNLOAD_CANCEL, returns to READY_TO_DOWNLOAD and leaves no file.
            manager.cancel();
            assertEquals(EventType.DOWNLOAD_CANCEL, answers.next(2));
            assertEquals(State.READY_TO_DOWNLOAD, state());
            assertFalse(new File(manager.getDownloadPath()).exists());
        }
        // The cancelled job must return from run() before restart, or two jobs could share the
        // file.
        awaitJobDone(manager);

        synchronized (server) {
            manager.restart();
            assertEquals(EventType.DOWNLOADING, answers.next(3));
            UpgradeTestSupport.awaitHeldLogRequest();
            // A restart while a download is already running is refused with 3002.
            manager.restart();
            assertEquals(3002, answers.next(4));
            manager.pause();
            assertEquals(EventType.DOWNLOAD_PAUSED, answers.next(5));
            assertEquals(State.DOWNLOAD_PAUSED, state());
            // A pause is not an interrupt, so the interrupt reason stays -1.
            assertEquals(-1, manager.getInterruptReason());
        }
        awaitJobDone(manager);
        manager.restart();
        assertEquals(EventType.DOWNLOADING, answers.next(6));
        assertEquals(EventType.DOWNLOAD_COMPLETE, answers.next(7));
        assertArrayEquals(apk, Files.readAllBytes(new File(manager.getDownloadPath()).toPath()));
    }

    @Test
    public void networkLossInterruptsAndReconnectResumesFromPartialFile() throws Exception {
        check();
        IDownloadManager manager;
        synchronized (server) {
            manager = upgrade.downloadApk(downloadRequest());
            assertEquals(EventType.DOWNLOADING, answers.next(1));
            UpgradeTestSupport.awaitHeldLogRequest();
            // Losing the network plus the connectivity broadcast interrupts the job with reason
            // 10001.
            setNetwork(false);
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            assertEquals(EventType.DOWNLOAD_INTERRUPT, answers.next(2));
            assertEquals(State.DOWNLOAD_INTERRUPT, state());
            assertEquals(10001, manager.getInterruptReason());
        }
        awaitJobDone(manager);
        // Half of the APK is left in place, so the reconnect continues from byte apk.length / 2.
        Files.write(new File(manager.getDownloadPath()).toPath(), Arrays.copyOf(apk, apk.length / 2));
        // Log code 12100 must not be sent again on reconnect, so its count has to stay at this
        // value.
        int fromZero = count(12100);

        setNetwork(true);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await("complete", () -> answers.all.contains(EventType.DOWNLOAD_COMPLETE));
        assertArrayEquals(apk, Files.readAllBytes(new File(manager.getDownloadPath()).toPath()));
        assertEquals(fromZero, count(12100));
        // Completing the download clears the interrupt reason back to -1.
        assertEquals(-1, manager.getInterruptReason());
    }

    @Test
    public void startRecoversPersistedState() throws Exception {
        // Each row is the persisted state, the stored version code, and the state expected after a
        // fresh start. CHECKING and the mid-download states fall back. DOWNLOAD_COMPLETE is kept
        // even with code 0.
        Object[][] cases = {
                {State.CHECKING, NEW_CODE, State.INITIAL},
                {State.READY_TO_DOWNLOAD, NEW_CODE, State.READY_TO_DOWNLOAD},
                {State.DOWNLOADING, NEW_CODE, State.READY_TO_DOWNLOAD},
                {State.DOWNLOAD_PAUSED, NEW_CODE, State.READY_TO_DOWNLOAD},
                {State.DOWNLOAD_INTERRUPT, NEW_CODE, State.READY_TO_DOWNLOAD},
                {State.DOWNLOAD_COMPLETE, NEW_CODE, State.DOWNLOAD_COMPLETE},
                {State.DOWNLOAD_COMPLETE, 0, State.DOWNLOAD_COMPLETE},
                {State.INSTALLING, 10102001, State.INITIAL},
        };
        for (Object[] c : cases) {
            new UpgradePrefs(app, pkg).setInt("key_state", ((State) c[0]).value());
            NewVersion stored = new NewVersion();
            stored.setVersion((Integer) c[1]);
            new NewVersionPrefs(app, pkg).setNewVersion(stored);
            // A new instance is built so it reads the preferences written just above.
            UpgradeTestSupport.resetSingletons();
            upgrade = FactoryAppUpgrade.getAppUpgrade(app, pkg);
            assertEquals("from " + c[0] + " code " + c[1], c[2], state());
        }
    }

    @Test
    public void nextStartReportsInstallOutcome() throws Exception {
        File downloaded = new File(app.getCacheDir(), "new.apk");
        Files.write(downloaded.toPath(), apk);
        UpgradePrefs prefs = new UpgradePrefs(app, pkg);
        // The start reads this path to find the downloaded file it may delete.
        prefs.setString("key_download_local_filename", downloaded.getPath());

        // A recorded install of NEW_NAME logs 14100 and keeps both the file and the recorded name.
        prefs.setString("key_install_version_name", NEW_NAME);
        int failed = count(14100);
        UpgradeTestSupport.resetSingletons();
        FactoryAppUpgrade.getAppUpgrade(app, pkg);
        await("14100", () -> count(14100) == failed + 1);
        assertTrue(downloaded.exists());
        assertEquals(NEW_NAME, prefs.getString("key_install_version_name", ""));

        // A recorded install of "1.1.2.c" logs 13100, deletes the file and clears the recorded
        // name to "".
        prefs.setString("key_install_version_name", "1.1.2.c");
        int installed = count(13100);
        UpgradeTestSupport.resetSingletons();
        FactoryAppUpgrade.getAppUpgrade(app, pkg);
        await("13100 and cleanup", () -> count(13100) == installed + 1 && !downloaded.exists());
        assertEquals("", prefs.getString("key_install_version_name", ""));
    }

    @Test
    public void patchJobMergesPatchIntoDownloadedFile() throws Exception {
        // Seed 3 makes the bytes the same on every run. The newer file is 65,536 + 100 = 65,636
        // bytes long: the old bytes plus 100 zeros, with bit 0 of byte 10 flipped.
        byte[] old = new byte[64 * 1024];
        new Random(3).nextBytes(old);
        byte[] newer = Arrays.copyOf(old, old.length + 100);
        newer[10] ^= 1;
        File installed = new File(app.getCacheDir(), "installed.apk");
        Files.write(installed.toPath(), old);
        // The patch job reads the old APK from the package's sourceDir.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(pkg).applicationInfo.sourceDir =
                installed.getPath();
        ByteArrayOutputStream patch = new ByteArrayOutputStream();
        Diff.diff(old, newer, patch);
        File patchFile = new File(app.getCacheDir(), pkg + "_" + NEW_NAME + ".patch");
        // The patch job reads the patch from this path and writes the merged result back over it.
        new UpgradePrefs(app, pkg).setString("key_download_local_filename", patchFile.getPath());
        NewVersion version = new NewVersion();
        version.setTotalFileSize(newer.length);
        new NewVersionPrefs(app, pkg).setNewVersion(version);
        List<Integer> results = new ArrayList<>();
        PatchJob job = new PatchJob(app, pkg, results::add);

        // Expected codes, in order: 203 with storage removed, 201 while the patch file does not
        // exist yet, 205 for three bytes that are not a patch, and 200 on success.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        job.run();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        job.run();
        Files.write(patchFile.toPath(), new byte[] {1, 2, 3});
        job.run();
        Files.write(patchFile.toPath(), patch.toByteArray());
        job.run();
        assertEquals(Arrays.asList(203, 201, 205, 200), results);
        assertArrayEquals(newer, Files.readAllBytes(patchFile.toPath()));
    }
}
