/*
 * Collects a snapshot of device, system, account and network details and serializes them as the
 * JSON body of the public-info header sent with statistics uploads. The constructor stores the
 * context and package name, creates the preference store that the CPU, memory, camera and battery
 * readers use, and then runs dataInit, which fills every field once. Later calls read these cached
 * fields; only setUploadNet, setGioneeAccount and setPackageName change them afterwards.
 * toUploadJson turns the fields into short-keyed JSON, and getPublicInfoSizeSum predicts the byte
 * length of the framed header that PublicInfoHeaderUtils writes around that JSON.
 */
package com.obtatec.zaltavia.statistics.ota.business.header;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.obtatec.zaltavia.statistics.ota.ZaltaViaApplication;
import com.obtatec.zaltavia.statistics.ota.business.DeviceInfoPreference;
import com.obtatec.zaltavia.statistics.ota.projecttype.ProjectConfigSingleton;
import com.obtatec.zaltavia.statistics.ota.util.BatteryUtils;
import com.obtatec.zaltavia.statistics.ota.util.CameraUtils;
import com.obtatec.zaltavia.statistics.ota.util.CpuInfoUtils;
import com.obtatec.zaltavia.statistics.ota.util.LogUtils;
import com.obtatec.zaltavia.statistics.ota.util.MemInfoUtils;
import com.obtatec.zaltavia.statistics.ota.util.MyDatabaseUtils;
import com.obtatec.zaltavia.statistics.ota.util.NetworkUtils;
import com.obtatec.zaltavia.statistics.ota.util.PackageInfoUtils;
import com.obtatec.zaltavia.statistics.ota.util.StorageUtils;
import com.obtatec.zaltavia.statistics.ota.util.SystemPropUtils;
import com.obtatec.zaltavia.statistics.ota.util.Utils;
import com.obtatec.zaltavia.statistics.ota.util.imsi.ImsiUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class PublicInfoHeaderParams {
    private static final String TAG = PublicInfoHeaderParams.class.getSimpleName();


    /**
     * 公共数据类型
     */
    public static final byte PUBLIC_INFO_DATA_CATEGORY = 1; //公共参数的数据类型
    public static final byte EVENT_DATA_CATEGORY = 2; //事件参数的数据类型

    /**
     * Bytes of the OTA app id from ProjectConfigSingleton; its length is counted in
     * getPublicInfoSizeSum, so it must match the key the header writer appends.
     */
    private byte[] mAppKey = new byte[0]; //区分所属app
    private byte mCfgVerNum;  //当前配置文件版本号
    private String mUIC = "";  //设备标识符
    private String mImei;
    private String mImsi1;
    private String mImsi2;

    private String mModel = "";
    private String mSystemVersion = ""; //当前版本
    private String mRomVersion = "";
    private String mAccountNumber = "";    //客户账号
    private String mUserId = "";
    private String mOperatorsA = "";
    private String mOperatorsB = "";
    private String mChannelId = "";
    private String mMac = "";
    private String mSdkVersion = "ota_3.0.1.g";
    private String mAppVersionName = ""; //app版本名
    private int mResolutionHeight = 0;
    private int mResolutionWidth = 0;
    private int mPhoneType = 0;   //运营商类型
    private String mPackageName;  //应用包名
    private DeviceInfoPreference mDeviceInfoPreference; //用于一些私有信息的快速读取
    private String mAndroidId = "";
    private String mTimeZone = ""; //时区
    private String mModelSoftwareVersion = "";
    private Context mContext = null;
    /**
     * Stays "**" unless setUploadNet receives a non-empty network name before the JSON is built.
     */
    private String mUploadNet = "**";
    private int mCpuCoreCount = 1;
    private String mCpuFrequency = "0Mhz";
    private String mScreenSize = SystemPropUtils.SCREEN_SIZE;
    private String mRomTotalSize = "";
    private String mRamSize = "";
    /**
     * -1 means no value, so toUploadJson leaves out the "fp"/"bp" keys while the camera fields
     * hold it.
     */
    private long mFrontCameraPixel = -1;
    private long mBackCameraPixel = -1;
    private List<Long> mAllStorageSizes = new ArrayList<>(2);
    private int mBatteryMaxVol = -1;

    /**
     * The order matters: the package name and mDeviceInfoPreference must be set before dataInit,
     * because the version-name, CPU, memory, camera and battery setters read them.
     */
    public PublicInfoHeaderParams(Context context) {
        this.mContext = context;
        this.mPackageName = mContext.getPackageName();
        mDeviceInfoPreference = new DeviceInfoPreference(mContext);
        dataInit();
    }

    private void setCfgVerNum() {
        mCfgVerNum = PublicInfoHeaderUtils.getCfgNum(mContext);
    }

    public byte getCfgVerNum() {
        return mCfgVerNum;
    }

    private void setAppKey() {
        this.mAppKey = PublicInfoHeaderUtils.getAppKey();
    }

    public byte[] getAppKey() {
        return mAppKey;
    }

    private void setUIC() {
        mImei = Utils.getImei();
        mUIC = Utils.getUic();
        mImsi1 = ImsiUtil.getImsi1(mContext);
        mImsi2 = ImsiUtil.getImsi2(mContext);
    }

    public String getUIC() {
        return mUIC;
    }

    private void setModel() {
        this.mModel = SystemPropUtils.ZALTAVIA_NEED_MODEL;
    }

    public String getModel() {
        return mModel;
    }

    private void setSystemVersion() {
        this.mSystemVersion = Build.VERSION.RELEASE;
    }

    public String getSystemVersion() {
        return mSystemVersion;
    }

    private void setRomVersion() {
        mRomVersion = SystemPropUtils.GIONEE_ROM_VERSION;
    }

    public String getRomVersion() {
        return mRomVersion;
    }

    public String getChannelId() {
        return mChannelId;
    }

    private void setChannelId() {
        mChannelId = "GioneeRom";
    }

    public String getGioneeAcount() {
        return mAccountNumber;
    }

    /**
     * Ignores null or empty input, so a failed network lookup keeps the previous value instead of
     * blanking it.
     */
    public void setUploadNet(String network) {
        if (!Utils.isStringNull(network))
            this.mUploadNet = network;

    }

    /**
     * Fills the account name and user id only when the provider row's status is "login"; if there
     * are no rows, the status differs or a query fails, both keep their earlier values (empty
     * after construction). The cursor is closed in every case.
     */
    public void setGioneeAccount() {
        Cursor cr = null;
        try {
            Uri url = Uri.parse("content://com.obtatec.account/accountStatus");
            cr = mContext.getContentResolver().query(url, null, null, null, null);
            if (MyDatabaseUtils.isCursorHasNoRecord(cr)) {
                return;
            }
            // Only the first row is read.
            cr.moveToFirst();
            String status = cr.getString(cr.getColumnIndex("status"));
            if (status != null && status.equals("login")) {
                mAccountNumber = cr.getString(cr.getColumnIndex("username"));
                mUserId = cr.getString(cr.getColumnIndex("userid"));
            }
        } catch (Exception e) {
            LogUtils.logeForce(e);
        } finally {
            if (null != cr) {
                cr.close();
            }
        }
    }

    public String getMac() {
        return mMac;
    }

    public String getOperatorA() {
        return mOperatorsA;
    }

    public String getOperatorB() {
        return mOperatorsB;
    }

    private void setOperatorA() {
        mOperatorsA = Utils.getOperatorA();
    }

    private void setOperatorB() {
        mOperatorsB = Utils.getOperatorB();
    }

    private void setOperators() {
        setOperatorA();
        setOperatorB();
    }

    private void setVersionName() {
        mAppVersionName = PackageInfoUtils.getAppVersionName(mContext, mPackageName);
    }

    public String getVersionName() {
        return mAppVersionName;
    }

    public int getResolutionHeight() {
        return mResolutionHeight;
    }

    public int getResolutionWidth() {
        return mResolutionWidth;
    }

    /**
     * Asks for the real display metrics through reflection, which include areas taken by system
     * decorations. If the call fails, it falls back to getMetrics, so the size can come out
     * smaller.
     */
    private void setResolution() {
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display defaultDisplay = windowManager.getDefaultDisplay();
        DisplayMetrics outDisplayMetrics = new DisplayMetrics();
        try {
            defaultDisplay.getClass().getDeclaredMethod("getRealMetrics", DisplayMetrics.class)
                    .invoke(defaultDisplay, outDisplayMetrics);
        } catch (Exception e) {
            LogUtils.logeForce(e);
            defaultDisplay.getMetrics(outDisplayMetrics);
        }
        this.mResolutionHeight = outDisplayMetrics.heightPixels;
        this.mResolutionWidth = outDisplayMetrics.widthPixels;
    }

    /**
     * Maps the platform phone-type constants to the upload codes GSM→1, CDMA→2, SIP→3. Any other
     * value, such as PHONE_TYPE_NONE, becomes 0.
     */
    private void setPhoneType() {
        int phoneType = Utils.getPhoneType(mContext);
        switch (phoneType) {
            case TelephonyManager.PHONE_TYPE_GSM:
                mPhoneType = 1;
                break;
            case TelephonyManager.PHONE_TYPE_CDMA:
                mPhoneType = 2;
                break;
            case TelephonyManager.PHONE_TYPE_SIP:
                mPhoneType = 3;
                break;
            default:
                mPhoneType = 0;
        }
    }

    public int getPhoneType() {
        return mPhoneType;
    }

    public String getSdkVersion() {
        return mSdkVersion;
    }

    public String getAndroidId() {
        return mAndroidId;
    }

    private void setAndroidId() {
        try {
            mAndroidId = Utils.getAndroidId(mContext);
        } catch (Exception e) {
            LogUtils.logeForce(e);
        }
    }
    public String getTimeZone() {
        return mTimeZone;
    }

    /**
     * Stores the default zone's ID, for example "Asia/Shanghai". On an exception the field stays
     * "".
     */
    private void setTimeZone(){
        try{
            TimeZone timeZone = TimeZone.getDefault();
            mTimeZone = timeZone.getID();
        }catch (Exception e){
            LogUtils.logeForce(e);
        }
    }

    private void setModelSoftwareVersion(){
        mModelSoftwareVersion = SystemPropUtils.MODEL_SOFTWAER_VERSION;
    }

    public String getModelSoftwareVersion(){
        return mModelSoftwareVersion;
    }

    /**
     * Public so the name can be re-read from the context. The constructor has already set it, so
     * calling it from dataInit gives the same value.
     */
    public void setPackageName() {
        this.mPackageName = mContext.getPackageName();
    }

    public String getPackageName() {
        return mPackageName;
    }

    private void setCpuCoreCount() {
        this.mCpuCoreCount = CpuInfoUtils.getCpuCoreCount(mDeviceInfoPreference);
    }

    public int getCpuCoreCount() {
        return mCpuCoreCount;
    }

    /**
     * Appends the unit to whatever CpuInfoUtils returns, so 2000 becomes "2000Mhz".
     */
    private void setCpuFreq() {
        this.mCpuFrequency =  CpuInfoUtils.getCpuFrequency(mDeviceInfoPreference) + "Mhz";
    }

    public String getCpuFreq() {
        return mCpuFrequency;
    }

    public String getRomTotalSize() {
        return mRomTotalSize;
    }

    private void setRomTotalSize() {
        this.mRomTotalSize = MemInfoUtils.getRomTotal(mDeviceInfoPreference);
    }

    public long getFrontCameraPixel() {
        return mFrontCameraPixel;
    }

    private void setFrontCameraPixel() {
        this.mFrontCameraPixel = CameraUtils.getFrontCameraPixel(mContext,mDeviceInfoPreference);
    }

    public long getBackCameraPixel() {
        return mBackCameraPixel;
    }

    private void setBackCameraPixel() {
        this.mBackCameraPixel = CameraUtils.getBackCameraPixel(mContext, mDeviceInfoPreference);
    }

    /**
     * Must equal the byte count that getPublicInfoHeaderData writes. That is 4 single bytes (type
     * flag, key length, category, config version) plus the key, plus 2 length bytes and the JSON.
     * An 8-byte key and 500 bytes of JSON give 8+4+2+500 = 514. The JSON is rebuilt here, so it
     * has to be identical to the one written later.
     */
    public int getPublicInfoSizeSum(){
        // 部分头部：类型标志 + appKey长度 + appKey + 数据类型 + 配置版本号
        int headerSize = mAppKey.length + 1 + 1 + 1 + 1;
        // The 2 covers the two-byte length prefix placed before the JSON bytes.
        return headerSize + 2 + toUploadJson().toString().getBytes().length;
    }

    /**
     * Builds a new object on each call from the cached fields. Only "ai" is looked up again from
     * ProjectConfigSingleton. If a put throws, the exception is logged and the partly filled
     * object is still returned.
     */
    public JSONObject toUploadJson(){
        JSONObject jsonHeader = new JSONObject();
        try{
            jsonHeader.put("ai", ProjectConfigSingleton.getInstance().getOtaAppId());
            jsonHeader.put("im",mUIC);
            jsonHeader.put("cm",mModel);
            jsonHeader.put("sv",mSystemVersion);
            jsonHeader.put("rv", mRomVersion);
            jsonHeader.put("ac",mAccountNumber);
            jsonHeader.put("uid",mUserId);
            jsonHeader.put("oa",mOperatorsA);
            jsonHeader.put("ob",mOperatorsB);
            jsonHeader.put("ci",mChannelId);
            jsonHeader.put("kv",mSdkVersion);
            jsonHeader.put("rh",mResolutionHeight);
            jsonHeader.put("rw",mResolutionWidth);
            jsonHeader.put("tt", mPhoneType);
            jsonHeader.put("ma", mMac);
            jsonHeader.put("ad", mAndroidId);
            jsonHeader.put("tz",mTimeZone);
            jsonHeader.put("mv",mModelSoftwareVersion);
            jsonHeader.put("pn", mPackageName);
            jsonHeader.put("un", mUploadNet);
            jsonHeader.put("cc", mCpuCoreCount);
            jsonHeader.put("cf", mCpuFrequency);
            jsonHeader.put("ss",mScreenSize);
            jsonHeader.put("rs",mRomTotalSize);
            jsonHeader.put("ras", mRamSize);
            // The optional keys appear only for real values: camera pixels when they are not -1,
            // and battery capacity when it is not 0 (for example, 4000 becomes "4000mAh").
            if(mFrontCameraPixel != -1){
                jsonHeader.put("fp",mFrontCameraPixel);
            }
            if(mBackCameraPixel != -1){
                jsonHeader.put("bp",mBackCameraPixel);
            }
            if(mBatteryMaxVol != 0){
                jsonHeader.put("bv",mBatteryMaxVol + "mAh");
            }
            // Storage keys are numbered from 1: with two sizes, index 0 goes to "sd1" and index 1
            // to "sd2". An empty list adds no "sd" key.
            for(int i = 1 ; i <= mAllStorageSizes.size() ; i++){
                jsonHeader.put("sd" + i, StorageUtils.formatFileSizeToGb(mAllStorageSizes.get(i - 1)));
            }
            // In org.json, putting a null value removes the key, so a missing IMSI leaves "imsi1"
            // or "imsi2" out of the JSON.
            jsonHeader.put("imsi1",mImsi1);
            jsonHeader.put("imsi2",mImsi2);
        }catch (JSONException e){
            LogUtils.logeForce(e);
        }
        return jsonHeader;
    }

    /**
     * Runs once from the constructor. Each setter writes its own field, and a failure in a wrapped
     * setter leaves that field at its default. The order matters only for setters that need
     * mPackageName or mDeviceInfoPreference, which the constructor has already set.
     */
    private void dataInit(){
        setCfgVerNum();
        setAppKey();
        setUIC();
        setModel();
        setSystemVersion();
        setRomVersion();
        setGioneeAccount();
        setOperators();
        setChannelId();
        setVersionName();
        setResolution();
        setPhoneType();
        setMac();
        setAndroidId();
        setTimeZone();
        setModelSoftwareVersion();
        setPackageName();
        setCpuCoreCount();
        setCpuFreq();
        setRomTotalSize();
        setRamTotalSize();
        setFrontCameraPixel();
        setBackCameraPixel();
        setAllStorageSize();
        setBatteryMaxVol();
    }

    private void setBatteryMaxVol() {
        mBatteryMaxVol = BatteryUtils.getBatteryVol(mDeviceInfoPreference);
    }

    private void setAllStorageSize(){
        this.mAllStorageSizes = StorageUtils.getAllStorageSizes(mContext);
    }

    public String getRamTotalSize() {
        return mRamSize;
    }

    private void setRamTotalSize() {
        mRamSize = MemInfoUtils.getPhoneRamMemory(mDeviceInfoPreference);
    }

    /**
     * On Android M and later, the address is read from the wlan0 sysfs file. Earlier versions use
     * WifiManager. Either way, a failure gives "".
     */
    private void setMac() {
        int sdkInt = Build.VERSION.SDK_INT;
        if(sdkInt >= Build.VERSION_CODES.M){
            mMac = getMacInAndroidM();
        }else{
            mMac = getMacNormal();
        }
    }

    /**
     * Runs cat as a child process and formats only the first output line. The reader is closed and
     * the process destroyed in finally. Any exception leaves the result as "".
     */
    private String getMacInAndroidM(){
        String str = "";
        String macSerial = "";
        Process pro = null;
        InputStreamReader ir = null;
        BufferedReader input = null;
        try {
            String[] command = {"/system/bin/cat", "/sys/class/net/wlan0/address"};
            ProcessBuilder builder = new ProcessBuilder(command);
            pro = builder.start();
            ir = new InputStreamReader(pro.getInputStream());
            input = new BufferedReader(ir);
            str = input.readLine();
            macSerial = NetworkUtils.formatMac(str);
        } catch (Exception e) {
            LogUtils.logeForce(e);
        } finally {
            Utils.closeIOStream(input);
            if (null != pro) {
                pro.destroy();
            }
        }
        return macSerial;
    }

    /**
     * Returns "" if there is no WifiManager or ACCESS_WIFI_STATE has not been granted. Otherwise
     * it formats the current connection's MAC address, and any exception also gives "".
     */
    private String getMacNormal() {
        final WifiManager wifiMan = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        String macAdrress;
        if (wifiMan == null) {
            macAdrress = "";
        } else if (!Utils.hasPermission(mContext, Manifest.permission.ACCESS_WIFI_STATE)) {
            macAdrress = "";
        } else {
            try {
                WifiInfo wifiInfo = wifiMan.getConnectionInfo();
                macAdrress = NetworkUtils.formatMac(wifiInfo.getMacAddress());
            } catch (Exception e) {
                LogUtils.logeForce(e);
                macAdrress = "";
            }
        }
        return macAdrress;
    }

    /**
     * The returned text is exactly toUploadJson().toString(). Because of the cast below, the
     * application context must be a ZaltaViaApplication, or a ClassCastException is thrown.
     */
    @Override
    public String toString() {
        ContentValues cv = new ContentValues();
        cv.put("app_id", new String(mAppKey));
        cv.put("package_name", mPackageName);
        cv.put("channel_id", mChannelId);
        cv.put("app_version", mAppVersionName);
        cv.put("model", mModel);
        cv.put("imei", mImei);
        cv.put("cfg_version", mCfgVerNum);
        cv.put("system_version", mSystemVersion);
        cv.put("rom_version", mRomVersion);
        cv.put("operatorA", mOperatorsA);
        cv.put("operatorB", mOperatorsB);
        cv.put("SDK_version", mSdkVersion);
        cv.put("resolutionHeight", mResolutionHeight);
        cv.put("resolutionWidth", mResolutionWidth);
        cv.put("phone_type", mPhoneType);
        cv.put("mac", mMac);
        cv.put("cell", ((ZaltaViaApplication)mContext.getApplicationContext()).getBaseStationInfo());
        cv.put("android_id",mAndroidId);
        cv.put("time_zone", mTimeZone);
        cv.put("model_software_version", mModelSoftwareVersion);
        return toUploadJson().toString();
    }
}
