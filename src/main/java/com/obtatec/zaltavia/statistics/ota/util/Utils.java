/*
 * Static helpers for a statistics component: device identity (IMEI, UIC, Android ID), per-slot SIM
 * operator lookup across multi-SIM platforms, local-day checks used to decide the first upload of
 * a day, permission checks, quiet stream closing, and short strings for logs. Three static fields
 * hold shared state. setImei, setUic and initMode fill them, and getImei, getUic and
 * isTestEnvironment read them. Until the setters run, the getters return the field defaults.
 * Operator lookups start from getMultiSImSupportPlatform and then read system properties through
 * SystemPropUtils.
 */
package com.obtatec.zaltavia.statistics.ota.util;

import android.app.ActivityManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.SystemProperties;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.text.TextUtils;

import com.obtatec.zaltavia.statistics.ota.business.PreferenceOperator;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.FileReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {

    private static final String TAG = "Utils";
    private static final String STRING_COMMA = ",";
    /**
     * Set only by initMode, and never cleared afterwards.
     */
    private static boolean sIsTestMode = false;
    /**
     * Returned by getImei until setImei stores a non-empty value. isImeiNull treats this value as
     * absent.
     */
    private static String sImei = "000000000000000";
    /**
     * Replaced by setUic with either a valid IMEI or the Android ID.
     */
    private static String sUic = "000000000000000";

    /**
     * 获取AndroidID
     *
     * @param context
     * @return
     */
    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null or empty ANDROID_ID is replaced by a fixed fifteen-digit string, so this method
        // never returns an empty value.
        return isStringNull(id) ? "123456789012345" : id;
    }

    /**
     * 将毫秒时间转换为天
     */
    public static long toDay(long when) {
        // Shifts the UTC instant by the local zone offset at that instant, then divides by whole
        // days. For example, in UTC+8, 20:00 UTC becomes 04:00 of the next local day and gets that
        // day's number.
        return (when + TimeZone.getDefault().getOffset(when)) / DateUtils.DAY_IN_MILLIS;
    }

    /**
     * 判断这天是否是当前的天
     *
     * @param when
     * @return
     */
    public static boolean isDateToday(long when) {
        long now = System.currentTimeMillis();
        long subTime = now - when;
        long day = DateUtils.DAY_IN_MILLIS;
        // First rejects instants a full day or more away in either direction, then compares local
        // day numbers. So 23:59 and 00:01 on the next day differ.
        if (subTime < day && subTime > -day) {
            return toDay(now) == toDay(when);
        }
        return false;
    }

    public static boolean isNull(Object param) {
        return param == null;
    }

    public static boolean isNotNull(Object param) {
        return !isNull(param);
    }

    /**
     * 为空的判断
     * null或空字符串都视为空
     *
     * @param input
     * @return
     */
    public static boolean isStringNull(CharSequence input) {
        return TextUtils.isEmpty(input);
    }

    public static boolean isStringNotNull(CharSequence input) {
        return !isStringNull(input);
    }

    public static boolean hasPermission(Context context, String permission) {
        try {
            int permissionCheck = context.getPackageManager().checkPermission(permission,
                    context.getPackageName());
            // Both the package manager grant and RuntimePermissionsManager must agree before true
            // is returned.
            return permissionCheck == PackageManager.PERMISSION_GRANTED &&
                    RuntimePermissionsManager.checkPermission(context, permission);
        } catch (Exception e) {
            // Any exception during either check yields false.
            LogUtils.logwForce(e);
        }
        return false;
    }

    public static boolean noPermission(Context context, String permission) {
        return !hasPermission(context, permission);
    }

    public static String getErrorInfo(Throwable e) {
        StringWriter sw = null;
        PrintWriter pw = null;
        try {
            sw = new StringWriter();
            pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            pw.flush();
            return sw.toString();
        } finally {
            // The PrintWriter is closed before the StringWriter it wraps. The text was already
            // captured by sw.toString.
            closeIOStream(pw);
            closeIOStream(sw);
        }
    }

    public static String getVersionInfo(Context context) {
        StringBuilder sb = new StringBuilder();
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            sb.append("App version: ");
            // The success text ends with a space after versionName. On failure only the "Unkown
            // version: " prefix is returned.
            sb.append(pi.versionName).append(" ");
        } catch (Exception e) {
            LogUtils.logeForce(e);
            sb.append("Unkown version: ");
        }
        return sb.toString();
    }

    public static void closeIOStream(Closeable... c) {
        // A null varargs array is ignored, and null elements are skipped inside the loop.
        if (isNull(c)) {
            return;
        }
        for (Closeable closeable : c) {
            try {
                if (!isNull(closeable)) {
                    closeable.close();
                }
            } catch (Exception e) {
                // A failing close is logged and the loop continues, so later streams still get
                // closed.
                LogUtils.logeForce(e);
            }
        }
    }

    public static String getMtkOperatorForMutiSimCard(int simNum){
        String operator = "";
        // When the main operator property already holds a comma list, the slot is picked from that
        // list. Otherwise each slot reads its own property.
        if(isNewMtkOperatorProp()){
            operator = getOperatorFromOneProp(simNum);
        }else{
            // Only slots 0 and 1 are handled; any other simNum returns "".
            switch (simNum)
            {
                case 0:
                    operator = SystemPropUtils.getOperatorNum("");
                    break;
                case 1:
                    operator = SystemPropUtils.getOperatorNumOfCardB("");
                    break;
            }
        }
        return operator;
    }

    public static boolean isOperatorsString(String operators) {
        // operators must not be null, or contains throws.
        return operators.contains(STRING_COMMA);
    }

    /**
     * @param operators
     * @param index     从 0 开始
     * @return
     */
    public static String getOperatorFromOperatorsString(String operators, int index) {
        String operator = "";
        if (isStringNull(operators)) {
            operator = "";
        } else if (isOperatorsString(operators)) {
            String[] operatorArray = operators.split(STRING_COMMA);
            // split drops trailing empty parts. "46000,46001" with index 1 gives "46001", while
            // "46000," with index 1 or any index of 2 or more gives "". A negative index throws.
            if ((operatorArray == null) || operatorArray.length < index + 1) {
                operator = "";
            } else {
                operator = operatorArray[index];
            }
        } else {
            // A value without a comma is returned unchanged for every index.
            operator = operators;
        }

        return operator;
    }

    private static boolean isNewMtkOperatorProp() {
        String operator = SystemPropUtils.getOperatorNum("");
        return isOperatorsString(operator);
    }

    private static String getOperatorFromOneProp(int simNum) {
        String operator = "";
        operator = SystemPropUtils.getOperatorNum("");
        String operatorForSim = "";
        if (isStringNull(operator)) {
            operatorForSim = "";
        } else {
            // Without a comma, split yields one element, so slot 0 gets the whole value and slot 1
            // gets "".
            String[] operatorArray = operator.split(STRING_COMMA);
            if ((operatorArray == null) || operatorArray.length < simNum + 1) {
                operatorForSim = "";
            } else {
                operatorForSim = operatorArray[simNum];
            }
        }

        return operatorForSim;
    }

    public static String getQcOperatorForMutiSimCard(int simNum){
        // Uses the same single-property lookup for every slot.
        return getOperatorFromOneProp(simNum);
    }

    public static TelephonyManager getTelephonyManager(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static int getPhoneType(Context context) {
        return getTelephonyManager(context).getPhoneType();
    }

    public enum PhoneType {
        QC_MULTISIM, MTK_MULTISIM, SINGLE_SIM
    }

    public static PhoneType getMultiSImSupportPlatform(){
        PhoneType phoneType = PhoneType.SINGLE_SIM;
        // The MTK flag is checked first, so it wins when both flags are set.
        if(SystemPropUtils.MTK_GEMINI_SUPPORT){
            phoneType = PhoneType.MTK_MULTISIM;
        } else if (SystemPropUtils.QC_MULTISIM_SUPPORT) {
            phoneType = PhoneType.QC_MULTISIM;
        }
        return phoneType;
    }

    public static void setImei(Context context) {
        try {
            String imei = IMEIUtil.getIMEI(context);
            // Only a non-empty IMEI overwrites sImei, after control characters are stripped. An
            // exception keeps the earlier value.
            if (!isStringNull(imei)) {
                sImei = processSpecialChar(imei);
            }
        } catch (Exception e) {
            LogUtils.logeForce(e);
        }
    }

    public static void setUic(Context context) {
        String uic = "";
        try {
            uic = IMEIUtil.getIMEI(context);
            // An IMEI that isImeiNull rejects, or an exception, falls through to the Android ID.
            if (isImeiNotNull(uic)) {
                sUic = uic;
                return;
            }
        } catch (Exception e) {
            LogUtils.logeForce(e);
        }
        sUic = getAndroidId(context);
    }

    public static String getUic() {

        return sUic;
    }

    public static String getImei() {
        // Guards against sImei holding an empty value.
        return isStringNotNull(sImei) ? sImei : "000000000000000";
    }

    public static String getUaString(String pid) {
        String uaString;
        try {
            String configPath = "com.pritevik.utils.ProductConfiguration";
            // The class is loaded by name. If it or its getUAString method is absent, the catch
            // block builds the string locally.
            Class<?> productConfigurationCls = Class.forName(configPath);
            Method uaMethod = productConfigurationCls.getMethod("getUAString", String.class);
            // The method is invoked as a static method, so the class object passed as the receiver
            // is ignored. A null return passes straight through to the caller.
            uaString = (String) uaMethod.invoke(productConfigurationCls, pid);
        } catch (Exception e) {
            // Fallback user agent assembled from system properties, locale, the encoded pid and
            // the ROM version suffix.
            LogUtils.logwForce(e);
            StringBuilder builder = new StringBuilder();
            String brand = SystemPropUtils.BRAND;
            String model = SystemPropUtils.MODEL;
            String extModel = SystemPropUtils.EXT_MODEL;
            String gioneeRom = getGioneeRomVersion();
            String systemLanguage = Locale.getDefault().getLanguage();
            // Only the country is lowercased, for example "CN" becomes "cn". The language is used
            // as the Locale reports it.
            String country = Locale.getDefault().getCountry().toLowerCase(Locale.CHINESE);
            String encode = GNDecodeUtils.get(pid);
            builder.append("Mozilla/5.0 (Linux; U; Android ")
                    .append(Build.VERSION.RELEASE).append("; ")
                    .append(systemLanguage).append("-").append(country).append(";").append(brand)
                    .append("-").append(model).append("/").append(extModel).append(" Build/IMM76D)")
                    .append(" AppleWebKit534.30(KHTML,like Gecko)Version/4.0 Mobile Safari/534.30")
                    .append(" Id/").append(encode).append(gioneeRom);
            uaString = builder.toString();
        }
        return uaString;
    }

    /**
     * 获取匹配内容首次出现的位置脚标
     *
     * @param str 输入的字符串
     * @return index:如果找到返回脚标 如果没找到则返回0
     */
    public static int getFirstNumIndex(String str) {
        Pattern pattern = Pattern.compile("");
        Matcher matcher = pattern.matcher(str);
        if (matcher.find() && !"".equals(matcher.group())) {
            return matcher.start();
        }
        // 没找到则从0开始
        return 0;
    }

    /**
     * 获取ROM版本号
     */
    public static String getGioneeRomVersion() {
        String romVersion = SystemPropUtils.GIONEE_ROM_VERSION;
        int index = Utils.getFirstNumIndex(romVersion);
        // Keeps the text from the index getFirstNumIndex returns; index 0 keeps it whole.
        romVersion = romVersion.substring(index);
        return romVersion;
    }
    public static void initMode(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getPackageInfo("", PackageManager.GET_ACTIVITIES);
            // Test mode is set only when the package lookup succeeds, and the warning is logged
            // ten times. NameNotFoundException leaves the flag false.
            sIsTestMode = true;
            for (int i = 0; i < 10; i++) {
                LogUtils.logwForce("请注意：当前有据环境是测试环境");
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.logwForce("当前有据环境是生产环境");
        }
    }

    public static boolean isTestEnvironment() {
        if (sIsTestMode) {
            LogUtils.logd(TAG, "is test mode");
        }
        return sIsTestMode;
    }

    public static long changeMillisecondToSecond(long millisecond) {
        // Integer division truncates: 1999 ms gives 1 second.
        return millisecond / 1000;
    }

    public static boolean isByteArrayNull(byte[] param) {
        return param == null || param.length == 0;
    }

    /**
     * 获取卡槽A的运营商ID
     * @return 运营商ID not null.
     */
    public static String getOperatorA(){
        String operator = null;
        // Non-multi-SIM platforms read the main operator property directly.
        switch(getMultiSImSupportPlatform()){
            case MTK_MULTISIM:
                operator = getMtkOperatorForMutiSimCard(0);
                break;
            case QC_MULTISIM:
                operator = getQcOperatorForMutiSimCard(0);
                break;
            default:
                operator = SystemPropUtils.getOperatorNum("");
                break;
        }

        // A comma list is cut to its first entry, and an empty result becomes "**". This keeps the
        // return value non-empty.
        if(isStringNotNull(operator)){
            if(isOperatorsString(operator)){
                operator = getOperatorFromOperatorsString(operator, 0);
            }
        }else {
            operator = "**";
        }

        return operator;
    }

    /**
     * 获取卡槽B的运营商ID
     * @return 运营商ID not null.
     */
    public static String getOperatorB(){
        String operator = "**";
        // No default branch, so single-SIM devices keep "**".
        switch(getMultiSImSupportPlatform()){
            case MTK_MULTISIM:
                operator = getMtkOperatorForMutiSimCard(1);
                break;
            case QC_MULTISIM:
                operator = getQcOperatorForMutiSimCard(1);
                break;
        }

        // Replaces any empty lookup result with "**".
        if(!isStringNotNull(operator)){
            operator = "**";
        }

        return operator;
    }

    public static boolean isImeiNull(String imei) {
        // isStringNull runs first, so length is never read on null. Fifteen zeros, fourteen zeros,
        // or any value shorter than fourteen characters also count as absent; "12345" counts as
        // absent.
        return isStringNull(imei) || TextUtils.equals("000000000000000", imei)
                || TextUtils.equals("00000000000000", imei)
                || "00000000000000".length() > imei.length();
    }

    /**
     * 处理特殊字符
     *
     * @param originStr 需要处理的字符串
     * @return 处理完成后的字符串
     */
    public static String processSpecialChar(String originStr) {

        String destStr = originStr;
        try {

            // Newlines become tabs before control characters are removed, because
            // processControlChar leaves tab matches in place.
            destStr = destStr.replaceAll("\n", "\t");

            destStr = processControlChar(destStr);
        } catch (Exception e) {
            LogUtils.logeForce(e);
        }
        return destStr;
    }

    private static String processControlChar(String originStr) {
        String dest = originStr;
        Matcher matcher = Pattern.compile("").matcher(dest);
        while (matcher.find()) {
            String group = matcher.group();
            // Each non-tab match is removed everywhere in dest through replaceAll, which treats
            // the group as a regex.
            if (!"\t".equals(group)) {
                dest = dest.replaceAll(group, "");
            }
        }
        return dest;
    }

    public static boolean isImeiNotNull(String input) {
        return !isImeiNull(input);
    }

    /**
     * @return 获取屏幕尺寸
     */
    public static String getScreenSize() {
        // Returns "" when the property is unset.
        return SystemProperties.get("ro.product.screensize", "");
    }

    public static boolean isFirstUploadToday(Context context) {
        long lastTime = PreferenceOperator.getInstance(context).getLastUploadTime();
        // Returns true whenever the stored time does not fall on today's local day, including
        // times a day or more in the future.
        return !isDateToday(lastTime);
    }

    /**
     * 解析文件 获取到包含关键字的行
     */
    public static String getMatchedLineFromFile(String filePath, String keyword) {
        BufferedReader br = null;
        FileReader fr = null;
        String resultStr = "";
        try {
            fr = new FileReader(filePath);
            // Reads line by line with a 2 KB buffer and stops at the first line containing
            // keyword. A missing file or no match returns "".
            br = new BufferedReader(fr, 2 * 1024);
            String str = null;
            while (true) {
                str = br.readLine();
                if (null == str) {
                    break;
                }
                if (str.contains(keyword)) {
                    resultStr = str;
                    break;
                }
            }
        } catch (Exception e) {
            LogUtils.logeForce(e);
        } finally {
            // Both the reader and its wrapper are passed, and closeIOStream tolerates the second
            // close.
            Utils.closeIOStream(fr, br);
        }
        return resultStr;
    }

    public static boolean isMainProcess(Context context) {
        int pid = android.os.Process.myPid();
        String processName = null;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context
                .ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> infos = activityManager
                .getRunningAppProcesses();
        // When the running-process list is null, the caller is treated as the main process.
        if (infos != null) {
            for (ActivityManager.RunningAppProcessInfo processInfo : infos) {
                if (processInfo.pid == pid) {
                    processName = processInfo.processName;
                    break;
                }
            }

            // If the current pid is not listed, processName stays null and the result is false.
            return context.getPackageName().equals(processName);
        } else {
            return true;
        }
    }

    public static String getUriForLog(Uri uri) {
        // Only the first five characters of the URI path are logged; a null URI gives "".
        return uri == null ? "" : getStringForLog(uri.getPath());
    }

    public static int getArrayForLog(String[] projection) {
        // Logs the count of projection columns rather than their names.
        return CommonUtils.isNullArray(projection) ? 0 : projection.length;
    }

    public static String getStringForLog(String selection) {
        final String sub = "";
        final int trimLength = 5;
        // Truncates to at most five characters. For example, "name=?" becomes "name=" and "id"
        // stays "id".
        return CommonUtils.isNull(selection) ? sub : selection.substring(0,
                selection.length() <= trimLength ? selection.length() : trimLength);
    }

    public static String getAppIdForLog(ContentValues cv) {
        // Reads only the "app_id" value; a null ContentValues gives "".
        return cv == null ? "" : cv.getAsString("app_id");
    }

}
