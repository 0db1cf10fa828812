/*
 * Runs one upload pass per start intent on the IntentService worker thread. onCreate calls the
 * Utils setup methods and builds the UploadStrategy. onHandleIntent checks the network, the daily
 * mobile quota and the user-improvement switch, and only if all three pass does it ask the
 * strategy for a job queue. onTaskUpload runs that queue one job at a time, and each success
 * callback starts the next job. The finally block clears ZaltaViaApplication.sServiceRunning,
 * which tryUpload set before starting this service, so a later tryUpload can start it again.
 */
package com.obtatec.zaltavia.statistics.ota;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.obtatec.zaltavia.statistics.ota.business.PreferenceOperator;
import com.obtatec.zaltavia.statistics.ota.business.UserImprovementSwitchManager;
import com.obtatec.zaltavia.statistics.ota.business.upload.UploadStrategy;
import com.obtatec.zaltavia.statistics.ota.cfg.CfgObject;
import com.obtatec.zaltavia.statistics.ota.cfg.ConfigManager;
import com.obtatec.zaltavia.statistics.ota.job.Job;
import com.obtatec.zaltavia.statistics.ota.job.MainHandlerJob;
import com.obtatec.zaltavia.statistics.ota.util.LogUtils;
import com.obtatec.zaltavia.statistics.ota.util.NetworkUtils;
import com.obtatec.zaltavia.statistics.ota.util.Utils;

import java.util.Queue;

public class UploadService extends IntentService {

    private static final String TAG = "UploadService";
    private UploadStrategy mUploadStrategy;
    private UserImprovementSwitchManager mUserImprovementSwitchManager;

	/**
	 * The name argument is ignored, so the worker thread is always named "UploadService".
	 */
	public UploadService(String name) {
		super("UploadService");
	}

    public UploadService() {
        super("UploadService");
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        Utils.setImei(this);
		Utils.setUic(this);
		Utils.initMode(this);
        // The strategy keeps the base context. It supplies the job queue in work() and runs the
        // record count query after the last job.
        mUploadStrategy = new UploadStrategy(getBaseContext());
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }


    @Override
    protected void onHandleIntent(final Intent intent) {
        try {
        	// Created lazily on the first intent and reused for later ones while the service
        	// lives. canNotWork reads it through isUserImprovementEnabled, so it must exist before
        	// that call, and onDestroy calls destroy on it.
        	if(mUserImprovementSwitchManager == null){
                mUserImprovementSwitchManager = new UserImprovementSwitchManager(getApplicationContext());
            }
        	if(canNotWork()){
            	return;
            }
            work();
        } catch (Exception e) {
        	LogUtils.logeForce(e);
        } finally{
            releaseResource();
        }
    }

    private void releaseResource() {
        ZaltaViaApplication.sServiceRunning.compareAndSet(true, false);
    }

    private void work() {
        Queue<MainHandlerJob> taskQueue = mUploadStrategy.generateUploadJobQueue();
        onTaskUpload(taskQueue);
    }
    
    /**
     * 上传任务，第一次由onHandleIntent发起
     * 直到所有任务执行成功或失败结束则终结此次上传
     * @param queue 任务队列
     */
    final void onTaskUpload(final Queue<MainHandlerJob> queue){
        final MainHandlerJob job = queue.poll();
        if(job != null){
            // The chain continues only through onSuccess. onError logs and returns without polling
            // again, so the remaining jobs never run and queryRecordCount is skipped. With three
            // jobs, if the second fails the third never runs. If all three succeed, the fourth
            // poll returns null and the else branch runs.
            job.setCallback(new Job.Callback() {
                @Override
                public void onSuccess() {
                	LogUtils.logdForce("上传成功任务id:" + job.getId());
                    onTaskUpload(queue);
                }
                @Override
                public void onError(Throwable t) {
                	LogUtils.logwForce("上传失败任务id:" + job.getId() + ",失败原因:" + t);
                }
               
            });
            job.run();
        }
        else{
        	LogUtils.logdForce("上传任务处理完毕");
            mUploadStrategy.queryRecordCount();
        }
    }


    /**
     * Checks run in order and only the first failing one is logged. The quota is checked only on a
     * mobile network, so on Wi-Fi a used-up quota does not block.
     */
    private boolean canNotWork() {
        boolean result = true;
        if (! NetworkUtils.isNetworkAvailable(this)) {
            LogUtils.logd(TAG, LogUtils.getMethodName() + "network not  available");
        } else if (NetworkUtils.isMobileNetwork(this) && hasReachedMaxUploadSize(this)) {
            LogUtils.logd(TAG, LogUtils.getMethodName() + "has Reached Max UploadSize");
        } else if (!isUserImprovementEnabled()) {
            LogUtils.logd(TAG, LogUtils.getMethodName() + " userImprovementEnabled disabled  ");
        } else{
            result = false;
        }
        return result;
    }

    @Override
    public void onDestroy() {
        mUserImprovementSwitchManager.destroy();
        super.onDestroy();
    }
    
    /**
     * 判断在移动网络下面，是否已经超过一天上传的最大流量。
     */
    private static boolean hasReachedMaxUploadSize(final Context context) {
        PreferenceOperator operator = PreferenceOperator.getInstance(context);
        CfgObject cfgObject = ConfigManager.getInstance(context).getLocalCfg();
        int uploadedSizeByGprsToday = operator.getUploadedSizeByGprsToday();
        int minUploadedByGprs = cfgObject.getMinGprsUploadSize();
        int maxUploadedSizeByGprs = cfgObject.getMaxGprsUploadSize();
        LogUtils.logdForce("uploadedSizeByGprsToday=" + uploadedSizeByGprsToday);
        LogUtils.logdForce("minUploadedSizeByGprs=" + minUploadedByGprs);
        LogUtils.logdForce("maxUploadedSizeByGprs=" + maxUploadedSizeByGprs);
        // For a max of 5000, today's total of 4200 and a min of 1000, only 800 remains, which is
        // below 1000, so this returns true. The total reads as 0 once its stored time is no longer
        // today.
        return (maxUploadedSizeByGprs - uploadedSizeByGprsToday) < minUploadedByGprs;
    }

    public boolean isUserImprovementEnabled() {
        return mUserImprovementSwitchManager.isUserImprovementEnabled();
    }

}
