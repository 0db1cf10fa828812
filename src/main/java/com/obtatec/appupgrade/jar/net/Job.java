package com.obtatec.appupgrade.jar.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.obtatec.appupgrade.common.FactoryAppUpgrade;
import com.obtatec.appupgrade.jar.logic.AppUpgradeImpl;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;

/**
 * A unit of background work run by AsyncWorkService. Messages sent with sendMessage are handled
 * on the main looper by handleJobMessage; sync messages are handled at once on the sending
 * thread by handleJobSyncMessage.
 */
public abstract class Job implements Runnable {

    protected Context mContext;
    protected String mPackageName;
    protected AppUpgradeImpl mAppUpgrade;

    private volatile boolean isCanceled = false;
    volatile boolean mRunning = false;

    /**
     * Bound to the main looper, so handleJobMessage always runs on the main thread, whichever
     * thread sends.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            handleJobMessage(msg);
            return true;
        }
    });

    public Job(Context context, String packageName) {
        mContext = context;
        mPackageName = packageName;
        // Goes through the factory, so every job shares the process-wide instance.
        mAppUpgrade = (AppUpgradeImpl) FactoryAppUpgrade.getAppUpgrade(context, packageName);
    }

    /**
     * Returns true only on the first call. Cancelling only sets a flag, which the job must check
     * itself.
     */
    public boolean cancel() {
        boolean wasCanceled = isCanceled;
        isCanceled = true;
        return !wasCanceled;
    }

    public boolean isCanceled() {
        return isCanceled;
    }

    /**
     * True from submit until run() returns.
     */
    public boolean isRunning() {
        return mRunning;
    }

    public Message obtainMessage(int what) {
        return mHandler.obtainMessage(what);
    }

    public void sendMessage(int what) {
        mHandler.sendEmptyMessage(what);
    }

    public void sendMessage(Message message) {
        mHandler.sendMessage(message);
    }

    abstract void handleJobMessage(Message message);

    /**
     * Has no target handler; it is meant only for sendSyncMessage.
     */
    public Message obtainSyncMessage(int what) {
        return Message.obtain(null, what);
    }

    public void sendSyncMessage(Message message) {
        handleJobSyncMessage(message);
        // The message is recycled right after handling, so handlers must not keep it.
        message.recycle();
    }

    protected void handleJobSyncMessage(Message message) {
    }

    /**
     * Reads any remaining content of the entity, ignoring I/O errors.
     */
    protected static void consume(HttpEntity entity) {
        EntityUtils.consumeQuietly(entity);
    }
}
