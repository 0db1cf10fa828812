/*
 * Finds the IMSI and SIM state for up to two SIM slots and caches the two IMSIs in static fields
 * for getImsi and getSecondImsi. getImsiInfoList picks a path from the SIM count read reflectively
 * from TelephonyManager. A count of zero hands off to ImsiReader, one reads the default
 * subscriber, and more reads active subscriptions from SubscriptionManager and queries each by
 * subscription ID and slot index. The reflective helpers try one member name, then another, and
 * fall back to a fixed default rather than throwing, and the returned list always holds two
 * entries.
 */
package com.zaltavia.statistics.util.imsi;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.zaltavia.statistics.util.PermissionUtils;
import com.zaltavia.statistics.util.ReflectUtils;
import com.zaltavia.statistics.util.SdkLogger;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class ImsiUtil {
    /**
     * Set only after both slots were read without an exception, so a failed load is retried on the
     * next call.
     */
    private static boolean initialized = false;
    private static String slot1Imsi = "";
    private static String slot2Imsi = "";

    private static void ensureLoaded(Context context) {
        if (!initialized) {
            List<ImsiInfo> imsis = getImsiInfoList(context);
            try {
                // If the first read succeeds and the second throws, slot1Imsi keeps the new value
                // while initialized stays false.
                slot1Imsi = imsis.get(0).getImsi();
                slot2Imsi = imsis.get(1).getImsi();
                initialized = true;
            } catch (Exception e) {
            }
        }
    }

    public static String getImsi(Context context) {
        ensureLoaded(context);

        return slot1Imsi;
    }

    public static String getSecondImsi(Context context) {
        ensureLoaded(context);

        return slot2Imsi;
    }

    public static List<ImsiInfo> getImsiInfoList(Context context) {
        String imsi = null;
        String imsiSecond = null;
        int status = 1;
        int statusSecond = 1;
        ImsiInfo info = null;
        ImsiInfo info2 = null;
        List<ImsiInfo> list = new ArrayList<ImsiInfo>();
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // A count of 0 also covers a failed reflective call, because getSimCount returns 0 on any
        // exception.
        int simCount = getSimCount(telephonyManager);
        SdkLogger.logInfo("ImsiUtil", "getImsiInfoList simCount = " + simCount);
        if (simCount == 0) {
            ImsiReader imsiReader = new ImsiReader(context);
            list = imsiReader.readImsiList();
        } else {
            if (simCount == 1) {// 只有一张卡的处理
                // If either telephony call throws, the status falls back to 1, and the IMSI stays
                // null or keeps a value that was already read.
                try {
                    imsi = telephonyManager.getSubscriberId();
                    status = telephonyManager.getSimState();
                } catch (Exception e) {
                    SdkLogger.logDebugMessage("getSubscriberId/getSimState " + e.getMessage());
                    status = 1;
                }

            } else {// 两张卡的处理
                // The subscription list is used only when the device reports two or more SIMs, and
                // its size, not the SIM count, decides how many slots are read.
                List<Object> infoList = getSimList(context);
                switch (infoList.size()) {
                    case 0:
                        break;
                    case 1:
                        Object sub0 = infoList.get(0);
                        int subiD0 = getSubIdOf(sub0);
                        imsi = getSubscriberIdForSub(telephonyManager, subiD0);
                        int slotId0 = getSlotIdOf(sub0);
                        status = getSimState(telephonyManager, slotId0);
                        break;
                    case 2:
                        Object sub00 = infoList.get(0);
                        int subiD00 = getSubIdOf(sub00);
                        imsi = getSubscriberIdForSub(telephonyManager, subiD00);
                        int slotId00 = getSlotIdOf(sub00);
                        status = getSimState(telephonyManager, slotId00);
                        Object sub1 = infoList.get(1);
                        int subiD1 = getSubIdOf(sub1);
                        imsiSecond = getSubscriberIdForSub(telephonyManager, subiD1);
                        int slotId1 = getSlotIdOf(sub1);
                        statusSecond = getSimState(telephonyManager, slotId1);
                        break;
                    // Lists with more than two subscriptions read nothing, leaving both entries
                    // with a null IMSI and status 1.
                    default:
                }
            }

            // Both entries are always added, so callers can index 0 and 1; an unread slot has a
            // null IMSI and status 1.
            info = new ImsiInfo();
            info.setImsi(imsi);
            info.setStatus(status);
            info2 = new ImsiInfo();
            info2.setImsi(imsiSecond);
            info2.setStatus(statusSecond);
            list.add(info);
            list.add(info2);
        }
        return list;
    }

    private static List<Object> getSimList(Context context) {
        List<Object> infoList = null;
        try {
            try {
                // Without the phone-state permission the list is empty.
                if (!PermissionUtils.hasPermission(context, "android.permission.READ_PHONE_STATE")) {
                    SdkLogger.logDebugMessage("getSimList noPermission");
                    return new ArrayList<Object>();
                }
                // The static getActiveSubInfoList is tried first; if it throws,
                // getActiveSubscriptionInfoList is called on SubscriptionManager.from(context). A
                // null returned without an exception skips that second lookup.
                Class mClass = Class.forName("android.telephony.SubscriptionManager");
                infoList = (List<Object>) ReflectUtils.invokeStaticMethod(mClass,
                        "getActiveSubInfoList");
            } catch (Exception e) {
                SdkLogger.logDebug("ImsiUtil", "getSimList1 " + e.getMessage());
                Class subscriptionManager = Class
                        .forName("android.telephony.SubscriptionManager");
                Object obj = ReflectUtils.invokeStaticMethod(subscriptionManager, "from",
                        ReflectUtils.TypedArg.of(Context.class, context));
                infoList = (List<Object>) ReflectUtils
                        .invokeInstanceMethod(subscriptionManager, obj,
                                "getActiveSubscriptionInfoList");
            }
        } catch (Exception e) {
            SdkLogger.logDebug("ImsiUtil", "getSimList2 " + e.getMessage());
            infoList = null;
        }

        // Callers never get null: a failure in both lookups ends here as an empty list.
        if (infoList == null) {
            infoList = new ArrayList<Object>();
        }
        return infoList;
    }

    private static String getSubscriberIdForSub(TelephonyManager tm, int subId) {
        String subscriberId = null;
        try {
            Method method = tm.getClass().getMethod("getSubscriberId", long.class);
            // The long overload is tried first, with the int widened through its decimal string,
            // so subId 3 becomes 3L. If that overload is missing, the int overload is tried, and
            // null is returned when both fail.
            subscriberId = (String) method.invoke(tm, Long.parseLong(subId + ""));
        } catch (Exception e) {
            try {
                SdkLogger.logDebug("ImsiUtil", "getSubscriberId1 " + e.getMessage());
                Method method = tm.getClass().getMethod("getSubscriberId", int.class);
                subscriberId = (String) method.invoke(tm, subId);
            } catch (Exception e2) {
                SdkLogger.logDebug("ImsiUtil", "getSubscriberId2 " + e2.getMessage());
                e2.printStackTrace();
                subscriberId = null;
            }
        }
        return subscriberId;
    }

    private static int getSubIdOf(Object subInfo) {
        int subId = 0;
        try {
            final java.lang.reflect.Field subIdField = subInfo.getClass().getDeclaredField("subId");
            subIdField.setAccessible(true);
            // The private Long field subId is narrowed through its string form, so 5L becomes 5,
            // while a value outside int range makes parseInt throw and falls back to
            // getSubscriptionId. Both failing yields 0.
            subId = Integer.parseInt(((Long) subIdField.get(subInfo)).longValue() + "");
        } catch (Exception e) {
            try {
                SdkLogger.logDebug("ImsiUtil", "getSubId1 " + e.getMessage());
                final java.lang.reflect.Method getSubIdMethod = subInfo.getClass().getMethod("getSubscriptionId");
                subId = (Integer) getSubIdMethod.invoke(subInfo);
            } catch (Exception e2) {
                SdkLogger.logDebug("ImsiUtil", "getSubId2 " + e2.getMessage());
                e2.printStackTrace();
                subId = 0;
            }
        }
        return subId;
    }

    private static int getSlotIdOf(Object subInfo) {
        int slotId = -1;
        try {
            // The public slotId field is read first, then getSimSlotIndex; -1 results when neither
            // can be read, and that -1 is still passed on to getSimState.
            final java.lang.reflect.Field simSlotField = subInfo.getClass().getField("slotId");
            slotId = simSlotField.getInt(subInfo);
        } catch (Exception e) {
            try {
                SdkLogger.logDebug("ImsiUtil", "getSlotId1 " + e.getMessage());
                final java.lang.reflect.Method simSlotIndex = subInfo.getClass()
                        .getMethod("getSimSlotIndex");
                slotId = (Integer) simSlotIndex.invoke(subInfo);
            } catch (Exception e2) {
                SdkLogger.logDebug("ImsiUtil", "getSlotId2 " + e2.getMessage());
                e2.printStackTrace();
                slotId = -1;
            }
        }
        return slotId;
    }

    public static int getSimCount(TelephonyManager tm) {
        int count = 0;
        try {
            Method m = tm.getClass().getMethod("getSimCount");
            // Returns 0 on any failure, which routes getImsiInfoList to ImsiReader.
            count = (Integer) m.invoke(tm);
        } catch (Exception e) {
            e.printStackTrace();
            count = 0;
        }
        return count;
    }

    private static int getSimState(TelephonyManager tm, int index) {
        int state = 0;
        try {
            Method m = tm.getClass().getMethod("getSimState", int.class);
            // Reads the per-slot state through the getSimState(int) overload; any failure yields
            // 0, unlike the single-SIM path, whose failure default is 1.
            state = (Integer) m.invoke(tm, index);
        } catch (Exception e) {
            e.printStackTrace();
            state = 0;
        }

        return state;
    }

}
