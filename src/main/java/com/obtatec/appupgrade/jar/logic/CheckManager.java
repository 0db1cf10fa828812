/*
 * Runs at most one version check at a time by wrapping each Request in a CheckVersionJob and
 * submitting it to the AsyncWorkService singleton. A second execute while the job is running
 * reports error 2001 to that request's callback instead of starting another job; otherwise any
 * previous job is cancelled and replaced. Request is a fluent builder holding the check options
 * and a weakly referenced callback, so the request does not keep the caller's callback object
 * alive.
 */
package com.obtatec.appupgrade.jar.logic;

import android.content.Context;

import com.obtatec.appupgrade.jar.IManager;
import com.obtatec.appupgrade.jar.exception.AppUpgradeException;
import com.obtatec.appupgrade.jar.exception.AppUpgradeRuntimeException;
import com.obtatec.appupgrade.jar.net.AsyncWorkService;
import com.obtatec.appupgrade.jar.net.CheckVersionJob;
import com.obtatec.appupgrade.jar.utils.Log;

import java.lang.ref.WeakReference;

public class CheckManager implements IManager {

    private static final String TAG = "CheckManager";

    private Context mContext;
    private String mPackageName;

    protected CheckManager(Context context, String packageName) {
        mContext = context;
        mPackageName = packageName;
    }

    /**
     * Most recent job; cancel() sets it to null only when it cancels it here.
     */
    private CheckVersionJob mCheckVersionJob;

    /**
     * Does nothing when there is no job or the job is already cancelled.
     */
    @Override
    public void cancel() {
        if (mCheckVersionJob != null && !mCheckVersionJob.isCanceled()) {
            mCheckVersionJob.cancel();
            mCheckVersionJob = null;
        }
    }

    /**
     * Key under which AppUpgradeImpl stores this manager in its map.
     */
    protected static final String getKey() {
        return CheckManager.class.getSimpleName();
    }

    /**
     * Accepts only CheckManager.Request; any other request type throws AppUpgradeRuntimeException.
     */
    void execute(IRequest request) {
        Log.d(TAG, "request = " + request);
        if (request instanceof Request) {
            if (mCheckVersionJob != null && mCheckVersionJob.isRunning()) {
                CheckCallBack checkCallBack = ((Request) request).getCallBack();
                if (request != null && checkCallBack != null) {
                    checkCallBack.onError(2001);
                }
            } else {
                // Cancels a finished or idle previous job before replacing it, so only the new job
                // remains referenced.
                cancel();
                mCheckVersionJob = new CheckVersionJob(mContext, mPackageName,
                        (Request) request);
                AsyncWorkService asyncWorkService = AsyncWorkService.getInstance();
                try {
                    // A submit failure is only printed and is not passed to the callback.
                    asyncWorkService.submit(mCheckVersionJob);
                } catch (AppUpgradeException e) {
                    e.printStackTrace();
                }
            }
        } else {
            throw new AppUpgradeRuntimeException("error request for check ->"
                    + request.getClass().getSimpleName());
        }
    }

    public interface CheckCallBack extends ICallback {
        void onResult(boolean hasNewVersion);
    }

    public static final class Request implements IRequest {
        private boolean isIncUpgrade = false;
        private String mChannel;
        private boolean isIgnore = false;
        /**
         * Weak reference: getCallBack returns null once the caller's callback has been garbage
         * collected.
         */
        private WeakReference<CheckCallBack> mCallBack;
        private String mCheckUrl;

        public boolean isIncUpgrade() {
            return isIncUpgrade;
        }
        
        /**
         * if <code>isIncUpgrade<code> set to true ,then the check operation  supported incUpgrade mode 
         * @param isIncUpgrade 
         */
        public Request setIncUpgrade(boolean isIncUpgrade) {
            this.isIncUpgrade = isIncUpgrade;
            return this;
        }

        public Request setCallBack(CheckCallBack checkCallBack) {
            mCallBack = new WeakReference<CheckCallBack>(checkCallBack);
            return this;
        }

        /**
         * The boxed argument is unboxed on assignment, so passing null throws
         * NullPointerException.
         */
        public Request setIgnore(Boolean isIgnore) {
            this.isIgnore = isIgnore;
            return this;
        }

        public String getChannel() {
            return mChannel;
        }

        public Request setChannel(String channel) {
            this.mChannel = channel;
            return this;
        }

        public CheckCallBack getCallBack() {
            // no callback may have been set
            return mCallBack == null ? null : mCallBack.get();
        }

        public boolean isIgnore() {
            return isIgnore;
        }

        public String getCheckUrl() {
            return mCheckUrl;
        }

        /**
         * Returns nothing, so unlike the other setters it cannot be chained.
         */
        public void setCheckUrl(String checkUrl) {
            this.mCheckUrl = checkUrl;
        }

        /**
         * Shows the callback's current referent, which is null if it was never set or has been
         * collected; the fields follow one another with no separators.
         */
        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("isIncUpgrade  : ").append(isIncUpgrade).append("mChannel      : ")
                    .append(mChannel).append("isIgnore      : ").append(isIgnore)
                    .append("mCheckUrl     : ").append(mCheckUrl).append("mCallBack     : ")
                    .append(mCallBack == null ? null : mCallBack.get());
            return builder.toString();
        }
    }
}
