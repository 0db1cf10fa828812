/*
 * Works out the byte budget for the current upload from the network type and the configuration
 * read at construction. On mobile networks it is the mobile allowance left today, capped by the
 * Wi-Fi maximum; on Wi-Fi it is the Wi-Fi maximum; in any other state it is 0.
 */
package com.zaltavia.statistics.upload;

import android.content.Context;

import com.zaltavia.statistics.config.ConfigData;
import com.zaltavia.statistics.config.ConfigManager;
import com.zaltavia.statistics.core.UploadPreferences;
import com.zaltavia.statistics.core.ZaltaViaManager;
import com.zaltavia.statistics.util.NetworkUtils2;
import com.zaltavia.statistics.util.SdkLogger;

/**
 * 上报内容大小计算
 *
 * 根据当前网络状态和配置文件中的规定，得到需要上传数据的最大限制
 */
public class UploadSizeCalculator{
    /**
     * 上报内容计算相关变量
     */
    private Context context;
    private ConfigData settings;

    public UploadSizeCalculator() {
        this.context = ZaltaViaManager.getContext();
        // The config is read once here, so a later config change needs a new calculator.
        this.settings = ConfigManager.getInstance(context).getConfig();
    }


    /**
     * 根据当前网络状态和系统配置得到基本限制
     */
    public int getUploadLimit() {
        int sizeToUpload = 0;
        //1, if is GPRS
        if (NetworkUtils2.isMobileNetwork(context)) {
            //GPRS网络上传：已经上传大小 获取
            int sizeUpload = UploadPreferences.getInstance(context).getUploadedSizeByGprsToday();
            //GPRS网络上传：GPRS最大限制-已经上传的, 按照wifi最大限制比较  取小
            // 得到最终sizeToUpload
            sizeToUpload = Math.min(settings.getGprsMaxUploadSize() - sizeUpload, settings.getWifiMaxUploadSize());
            // Clamped because usage today can exceed the allowance. Example: allowance 500000,
            // used 450000 and Wi-Fi max 100000 give min(50000, 100000) = 50000, while used 520000
            // gives 0.
            if (sizeToUpload < 0) {
                sizeToUpload = 0;
            }
            SdkLogger.logDebugMessage("GPRS单次能上传大小："+sizeToUpload);
            //2, if is WIFI
        } else if (NetworkUtils2.isWifiNetwork(context)) {
            //直接给定 WIFI最大上传大小 -->  sizeToUpload
            sizeToUpload = settings.getWifiMaxUploadSize();
        }
        //其他情况返回0
        return sizeToUpload ;
    }

}
