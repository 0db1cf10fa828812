package com.obtatec.zaltavia.statistics.ota.job;

import android.content.Context;
import android.util.SparseArray;

import com.obtatec.zaltavia.statistics.ota.business.PreferenceOperator;
import com.obtatec.zaltavia.statistics.ota.business.callback.SendDataCallback;
import com.obtatec.zaltavia.statistics.ota.business.header.PublicInfoHeaderUtils;
import com.obtatec.zaltavia.statistics.ota.cfg.ConfigManager;
import com.obtatec.zaltavia.statistics.ota.data.DataManager;
import com.obtatec.zaltavia.statistics.ota.exception.NetworkException;
import com.obtatec.zaltavia.statistics.ota.util.MD5Utils;
import com.obtatec.zaltavia.statistics.ota.util.NetworkUtils;
import com.obtatec.zaltavia.statistics.ota.util.Utils;

import java.nio.charset.StandardCharsets;

import org.json.JSONArray;

/**
 * One upload: builds a packet from the stored records (with the public info header on the day's
 * first upload or when that info changed), sends it, and on success lets DataManager delete what
 * was sent. A failed upload makes runTask throw, so the job chain stops.
 */
public class MainHandlerJob extends Job {
    private Context mContext;
    private int mId;
    private int mMaxUploadSize;
    private SparseArray<Integer> mUploadLimitMap;
    private byte[] mBody;
    private String mPublicInfoMd5;
    private Exception mError;

    private SendDataCallback mSendDataCallback = new SendDataCallback() {
        @Override
        public void onSuccessfulNoNewCfg() {
            onUploadOk();
        }

        @Override
        public void onSuccessfulHasNewCfg() {
            onUploadOk();
            ConfigManager.getInstance(mContext).updateLocalCfg();
        }

        @Override
        public void onNetworkError() {
            mError = new NetworkException("upload job " + mId + " network error");
        }

        @Override
        public void onOtherError(int errorCode) {
            mError = new NetworkException("upload job " + mId + " error " + errorCode);
        }

        @Override
        public void onErrorAppIdSynResult(boolean isUpdate, JSONArray appInfoArr) {
            if (isUpdate) {
                DataManager.getInstance(mContext).saveErrorAppIds(appInfoArr);
            } else {
                DataManager.getInstance(mContext).removeErrorAppIds();
            }
        }
    };

    public MainHandlerJob(Context context, int id, int maxUploadSize, SparseArray<Integer> uploadLimitMap) {
        mContext = context;
        mId = id;
        mMaxUploadSize = maxUploadSize;
        mUploadLimitMap = uploadLimitMap;
    }

    public int getId() {
        return mId;
    }

    @Override
    protected void runTask() {
        byte[] publicInfo = PublicInfoHeaderUtils.getPublicInfoHeaderData(mContext);
        mPublicInfoMd5 = MD5Utils.getMD5String(new String(publicInfo, StandardCharsets.ISO_8859_1));
        boolean hasPublicInfo = Utils.isFirstUploadToday(mContext)
                || !mPublicInfoMd5.equals(PreferenceOperator.getInstance(mContext).getLastPublicInfoMd5());
        int dataSize = mMaxUploadSize - (hasPublicInfo ? publicInfo.length : 0);
        byte[] data = DataManager.getInstance(mContext).getUploadData(hasPublicInfo, dataSize, mUploadLimitMap);
        if (Utils.isByteArrayNull(data)) {
            return;
        }
        if (hasPublicInfo) {
            mBody = new byte[publicInfo.length + data.length];
            System.arraycopy(publicInfo, 0, mBody, 0, publicInfo.length);
            System.arraycopy(data, 0, mBody, publicInfo.length, data.length);
        } else {
            mBody = data;
        }
        new UploadDataJob(mBody, hasPublicInfo, mSendDataCallback).run();
        if (mError != null) {
            throw new RuntimeException(mError);
        }
    }

    final void onUploadOk() {
        PreferenceOperator operator = PreferenceOperator.getInstance(mContext);
        DataManager.getInstance(mContext).onUploadOk();
        operator.setUploadTime();
        if (NetworkUtils.isMobileNetwork(mContext)) {
            operator.saveUploadedSizeByGprsToday(mBody.length);
        }
        operator.savePublicInfoMd5(mPublicInfoMd5);
    }
}
