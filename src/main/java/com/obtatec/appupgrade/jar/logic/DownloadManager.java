/*
 * Manages one download at a time for a single package: execute validates an IRequest, checks the
 * current network against the request's allowed network types, cancels any stale DownloadJob and
 * submits a new one to AsyncWorkService. The last accepted Request is kept in mRequest and reused
 * by restart, netChange, cancel and setInterruptReason, so those paths rely on execute having run
 * first. Results reach the caller through the DownloadCallBack that the Request holds weakly,
 * while overall progress is tracked in the AppUpgradeImpl state for the same context and package.
 * pause, restart, cancel, execute and setInterruptReason synchronize on this instance, so they do
 * not interleave.
 */
package com.obtatec.appupgrade.jar.logic;

import android.content.Context;

import com.obtatec.appupgrade.jar.IDownloadManager;
import com.obtatec.appupgrade.jar.exception.AppUpgradeException;
import com.obtatec.appupgrade.jar.exception.AppUpgradeRuntimeException;
import com.obtatec.appupgrade.jar.net.AsyncWorkService;
import com.obtatec.appupgrade.jar.net.DownloadJob;
import com.obtatec.appupgrade.jar.storage.UpgradePrefs;
import com.obtatec.appupgrade.jar.utils.Log;
import com.obtatec.appupgrade.jar.utils.NetworkUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DownloadManager implements IDownloadManager{

    private static final String TAG = "DownloadManager";
    /**
     * Set by setInterruptReason; getInterruptReason exposes it only while the state is
     * DOWNLOAD_INTERRUPT and reports -1 otherwise.
     */
    private int mInterruptReason;
    private DownloadJob mDownloadJob;
    private Context mContext;
    private String mPackageName;
    private Request mRequest;

    public static enum EventType{
        DOWNLOADING,
        DOWNLOAD_PAUSED,
        DOWNLOAD_INTERRUPT,
        DOWNLOAD_COMPLETE,
        DOWNLOAD_CANCEL
    }

    /**
     * Builder-style download options: target directory, callback, whether to delete the file on a
     * verification error, and a bit set of allowed network types.
     */
    public static final class Request implements IRequest{

        public static final int NET_TYPE_WIFI = 1;
        public static final int NET_TYPE_MOBILE = 1 << 1;
        private static final int NET_TYPE_MASK = 0xFFFF;

        private boolean isDeleFileOnVerifyError = true;
        /**
         * Held weakly, so the caller must keep its own strong reference; once the callback is
         * collected getCallBack returns null and every event and error below is dropped silently.
         */
        private WeakReference<DownloadCallBack> mCallBack;
        private String mLocalDirectory;
        private int mNetFlags = NET_TYPE_WIFI | NET_TYPE_MOBILE;

        public Request setLocalDirectory(String localDir){
            mLocalDirectory = localDir;
            return this;
        }

        public String getLocalDirectory(){
            return mLocalDirectory;
        }

        public Request setCallBack(DownloadCallBack callBack) {
            mCallBack = new WeakReference<>(callBack);
            return this;
        }

        public DownloadCallBack getCallBack() {
            return mCallBack == null ? null : mCallBack.get();
        }

        public boolean isDeleFileOnVerifyError() {
            return isDeleFileOnVerifyError;
        }

        public void setDeleFileOnVerifyError(boolean isDeleFileOnVerifyError) {
            this.isDeleFileOnVerifyError = isDeleFileOnVerifyError;
        }

        public boolean isSupportNetType(int type){
            // True only when every bit of type is set: flags 3 with type 1 gives 1 == 1, true;
            // flags 1 with type 2 gives 0 == 2, false.
            return (mNetFlags & type) == type;
        }

        /**
         * 设置支持下载的网络类型，默认为WIFI | MOBILE,至少需设置一种网络类型。
         * @param type
         */
        public void setNetType(int type){
            mNetFlags = type;
            // A value with neither known bit, such as 0 or 4, falls back to both types, so a
            // request can never forbid every network.
            if((mNetFlags & NET_TYPE_WIFI ) == 0 && (mNetFlags & NET_TYPE_MOBILE) == 0){
                    mNetFlags = NET_TYPE_WIFI | NET_TYPE_MOBILE;
            }
        }
    }

    protected DownloadManager(Context context, String packageName) {
        mContext = context;
        mPackageName = packageName;
    }

    @Override
    public synchronized void pause() {
        Log.d(TAG, "pause "+mDownloadJob);
        if(mDownloadJob != null){
            mDownloadJob.pause();
        }

    }

    @Override
    public synchronized void restart() {
        // Re-runs the last request that got past the busy check, with the same callback and
        // network flags.
        this.execute(mRequest);
    }


    synchronized void execute(IRequest request) {
        if(!(request instanceof Request)){
            throw new AppUpgradeRuntimeException("error request for check ->"+request.getClass().getSimpleName());
        }

        // A job that is still running rejects the new request: mRequest is not replaced and only
        // the new request's callback is told.
        if (mDownloadJob != null && mDownloadJob.isRunning()) {
            if(request != null){
                DownloadCallBack callBack = ((Request) request).getCallBack();
                if(callBack != null){
                    callBack.onError(3002);
                }
            }
            return;
        }
        // Stored before the network check, so a request refused for its network type is still what
        // restart and netChange use later.
        mRequest = (Request) request;
        if (!isSupportNetType(mContext , mRequest)){
            DownloadCallBack callBack = ((Request) request).getCallBack();
            if(callBack != null){
                callBack.onError(3005);
            }
            return;
        }
        // A previous job that is no longer running but not canceled is canceled with false and
        // dropped before its replacement is created.
        if (mDownloadJob != null && !mDownloadJob.isCanceled()) {
            mDownloadJob.cancel(false);
            mDownloadJob = null;
        }
        mDownloadJob = new DownloadJob(mContext, mPackageName, (Request) request);
        AsyncWorkService instance = AsyncWorkService.getInstance();
        // A submission failure is only printed; no callback fires and mDownloadJob keeps the job
        // that was never queued.
        try {
            instance.submit(mDownloadJob);
        } catch (AppUpgradeException e) {
            e.printStackTrace();
        }
    }

    /**
     * True when at least one connected network kind is allowed; for example, flags NET_TYPE_WIFI
     * on a mobile-only connection give false for mobile (1 & 2 = 0) and false for wifi (not
     * connected), so the download is refused.
     */
    public static final boolean isSupportNetType(Context cxt, Request request) {
        boolean isSupport = false;
        boolean isMobileNetWork = NetworkUtils.isMobileNetwork(cxt);
        boolean isWifiConnection = NetworkUtils.isWIFIConnection(cxt);
        int netFlags = request.mNetFlags & Request.NET_TYPE_MASK;
        Log.d(TAG, "isWifiConnection = " + isWifiConnection + " isMobileNetWork = "
                + isMobileNetWork + " mNetFlags = " + request.mNetFlags +
                " support = "+(netFlags & 0b11));
        isSupport |= (isMobileNetWork && ((netFlags & Request.NET_TYPE_MOBILE) ==
                Request.NET_TYPE_MOBILE));
        isSupport |= (isWifiConnection && ((netFlags & Request.NET_TYPE_WIFI) ==
                Request.NET_TYPE_WIFI));
        Log.d(TAG, "isSupport = " + isSupport);
        return isSupport;
    }

    void netChange() {
        Log.d(TAG, "netChange");
        // Reason 10001 and the DOWNLOAD_INTERRUPT event are set before the state changes, so
        // getInterruptReason already returns the new reason once the state reads
        // DOWNLOAD_INTERRUPT.
        if (!isSupportNetType(mContext, mRequest)) {
            setInterruptReason(10001);
            AppUpgradeImpl appUpgrade = getAppUpgrade(mContext, mPackageName);
            appUpgrade.setState(State.DOWNLOAD_INTERRUPT);
        }
    }


    @Override
    public synchronized void cancel() {
        AppUpgradeImpl appUpgrade = AppUpgradeImpl.getInstance(mContext, mPackageName);
        State currentState = appUpgrade.getState();
        // Only states at or past DOWNLOADING in State's value order can be canceled; earlier
        // states do nothing, not even an error callback.
        if (currentState.value() >= State.DOWNLOADING.value()) {
            if (mDownloadJob != null && !mDownloadJob.isCanceled()) {
                mDownloadJob.cancel(true);
                mDownloadJob = null;
                // A live job in a state strictly between READY_TO_DOWNLOAD and DOWNLOAD_COMPLETE
                // rolls the state back to READY_TO_DOWNLOAD and reports DOWNLOAD_CANCEL.
                if (currentState.value() < State.DOWNLOAD_COMPLETE.value() &&
                currentState.value() > State.READY_TO_DOWNLOAD.value()) {
                    appUpgrade.setState(State.READY_TO_DOWNLOAD);
                    DownloadCallBack callBack = mRequest.getCallBack();
                    if (callBack != null) {
                        callBack.onEvent(EventType.DOWNLOAD_CANCEL);
                    }
                    return;
                }
            }

            // Reached when there was no live job, or when the job was canceled but the state lay
            // outside that range; the caller then gets error 3004 instead of a cancel event.
            DownloadCallBack callBack = mRequest.getCallBack();
            if (callBack != null) {
                callBack.onError(3004);
            }
        }
    }

    @Override
    public String getDownloadPath() {
        UpgradePrefs prefs = new UpgradePrefs(mContext, mPackageName);

        // Reads the stored local file name for this package from UpgradePrefs on every call
        // instead of caching it.
        return prefs.getString("key_download_local_filename" ,"");
    }

    protected static final String getKey() {
        return DownloadManager.class.getSimpleName();
    }

    protected AppUpgradeImpl getAppUpgrade(Context cxt ,String packageName){
        AppUpgradeImpl implObj = null;
        try {
            // getInstance is found by reflection and made accessible with setAccessible(true); any
            // reflection failure is only printed and null is returned.
            Method method = AppUpgradeImpl.class.getDeclaredMethod("getInstance",Context.class,String.class);
            method.setAccessible(true);
            implObj = (AppUpgradeImpl) method.invoke(AppUpgradeImpl.class,cxt,packageName);
            Log.d(TAG,"appUpgrade hascode = " + implObj.hashCode());

        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return  implObj;
    }

    /**
     * Records the reason and sends DOWNLOAD_INTERRUPT but leaves the state alone, so callers must
     * set DOWNLOAD_INTERRUPT themselves for getInterruptReason to return it.
     */
    protected synchronized void setInterruptReason(int reason){
        mInterruptReason = reason;
        DownloadCallBack callBack = mRequest.getCallBack();
        if (callBack != null){
            callBack.onEvent(EventType.DOWNLOAD_INTERRUPT);
        }
    }

    @Override
    public int getInterruptReason() {
        AppUpgradeImpl appUpgrade = AppUpgradeImpl.getInstance(mContext , mPackageName);
        int reason = -1;
        if (appUpgrade.getState() == State.DOWNLOAD_INTERRUPT){
            reason = mInterruptReason;
        }
        return reason;
    }

    /**
     * Progress arrives as int total and current sizes; errors come through onError inherited from
     * ICallback.
     */
    public static interface DownloadCallBack extends ICallback{

        void onDownloading(int totalSize, int currentSize);

        void onEvent(EventType event);
    }
}
