/*
 * Sets up the application process. After the base initialization it registers three named
 * providers with the default ProviderManager and installs the pay dispatcher both as an extension
 * and as the pay handler. It then loads the stored app items and starts the download manager. The
 * upgrade check and the receiver for closing system dialogs are set up only when the current
 * process name equals the package name, so other processes of the app skip them. SignatureUtil is
 * a separate helper that reads a package's signatures and turns one of them into a lowercase hex
 * digest.
 */
package org.brivirel.mockup;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.brivirel.hook.alipay.AliPayDispatcher;
import org.brivirel.mockup.app.AppItemStore;
import org.brivirel.mockup.download.AmigoSysOpProvider;
import org.brivirel.mockup.download.DistributionProvider;
import org.brivirel.mockup.download.DownloadManager;
import org.brivirel.mockup.download.StatisticsProvider;
import org.brivirel.mockup.upgrade.HomeKeyReceiver;
import org.brivirel.mockup.upgrade.UpgradeManager;
import org.brivirel.mockup.util.Logger;
import org.brivirel.runtime.ProviderManager;

public class Application extends org.brivirel.BaseApplication {

    HomeKeyReceiver closeDialogReceiver;

    @Override
    protected void initialize() {
        super.initialize();

        ProviderManager registry = ProviderManager.getDefault();
        // Each provider goes in under a string key in the single instance returned by
        // getDefault(), so all three share one registry.
        registry.addProvider("package", new DistributionProvider(this));
        registry.addProvider("statistics", new StatisticsProvider(this));
        registry.addProvider("sysop", new AmigoSysOpProvider());

        org.brivirel.bridge.ExtensionRegistry.register(AliPayDispatcher.getInstance());
        org.brivirel.Dispatchers.setPayDispatcher(new AliPayDispatcher());
        // Loads the app item list with this context before the download manager is initialised;
        // the returned collection is not kept here.
        AppItemStore.loadAppItems(this);

        DownloadManager.getInstance()
                .init(this);
        if (isMainProcess()) {
            //升级检查只在主进程进行
            UpgradeManager.getInstance().setContext(this);
            UpgradeManager.getInstance().checkUpgrade(false);

            // The receiver is held in a field for the life of the application and only gets
            // ACTION_CLOSE_SYSTEM_DIALOGS broadcasts.
            closeDialogReceiver = new HomeKeyReceiver();
            registerReceiver(closeDialogReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        }
    }

    /**
     * Finds this process's name by scanning the running app processes for the entry whose pid
     * equals myPid(). If none matches, the name stays empty and the result is false. Only a
     * process named exactly after the package counts as main, so a process named
     * "<package>:remote" returns false.
     */
    private boolean isMainProcess() {
        String currentProcessName = "";
        int pid = android.os.Process.myPid();
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
            if (process.pid == pid) {
                currentProcessName = process.processName;
                break;
            }
        }
        Logger.info("Current processName:" + currentProcessName
                + ";isMainProcess:" + getPackageName().equals(currentProcessName));
        return getPackageName().equals(currentProcessName);
    }

    public static class SignatureUtil {
        public static final String SHA1_ALGORITHM ="SHA1";

        /**
         * Digests the first signature only, and only when the requested algorithm is exactly
         * "SHA1". Any other algorithm name or an empty signature array leaves the result null. A
         * package that can't be found also gives null, because getSignatures returns null then.
         */
        public static String getSignatureDigest(Context context, String pkgName, String
                digestAlgorighm) {
            Signature[] signatures = getSignatures(context, pkgName);
            String digestSha = null;
            if (signatures == null) {
                return digestSha;
            }
            for (Signature signature : signatures
                    ) {
                if (SHA1_ALGORITHM.equals(digestAlgorighm)) {
                    digestSha = computeDigest(signature, SHA1_ALGORITHM);
                    break;
                }
            }
            return digestSha;
        }

        /**
         * When the package manager reports no package by that name, the exception is printed and
         * swallowed, and null is returned.
         */
        public static Signature[] getSignatures(Context context, String pkgname) {
            Signature[] sigs = null;
            try {
                PackageInfo pi = context.getPackageManager().getPackageInfo(pkgname,
                        PackageManager.GET_SIGNATURES);
                sigs = pi.signatures;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            return sigs;
        }
        /**
         * 生成签名信息
         *
         * @param hashAlgorithm 使用的摘要算法
         */
        public static String computeDigest(Signature sig, String hashAlgorithm) {
            byte[] info = sig.toByteArray();
            // Returned unchanged when the algorithm is unknown, so callers get this marker text
            // rather than null.
            String digest = "error!";
            try {
                MessageDigest sh = MessageDigest.getInstance(hashAlgorithm);
                if (sh != null) {
                    byte[] hashText = sh.digest(info);
                    StringBuilder builder = new StringBuilder();
                    for (int i = 0; i < hashText.length; i++) {
                        int v = hashText[i] & 0xFF;
                        // OR-ing with 0x100 forces a three-digit hex string, so substring(1, 3)
                        // keeps two digits including a leading zero. For the byte 0x0a, v is 10,
                        // 10 | 256 = 266 = "10a", and the result is "0a".
                        builder.append(Integer.toHexString(v | 0x100).substring(1, 3));
                    }
                    digest = builder.toString();
                }
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            return digest;
        }
    }
}
