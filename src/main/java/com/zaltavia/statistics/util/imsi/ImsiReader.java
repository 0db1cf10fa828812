/*
 * Reads IMSIs for two SIM slots through reflection on vendor-specific telephony APIs, for use when
 * the standard SIM count is unavailable. readImsiList runs four strategies in a fixed order and
 * stops at the first that returns a list. The three reflective strategies return null on any
 * exception, and the last one never does. Every list returned holds exactly two ImsiInfo entries,
 * slot one then slot two, each built by buildImsiInfo.
 */
package com.zaltavia.statistics.util.imsi;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class ImsiReader {
    private Context context;

    public ImsiReader(Context context) {
        this.context = context;
    }

    public List<ImsiInfo> readImsiList() {
        // A device where an earlier strategy succeeds is never probed by the later ones, even if
        // the values it returned are empty.
        List<ImsiInfo> list = this.readFromMsim();
        if (list == null) {
            list = this.readFromGemini();
            if (list == null) {
                list = this.readFromDefaultGemini();
                if (list == null) {
                    list = this.readFromSubscriber();
                }
            }
        }
        return list;
    }

    private List<ImsiInfo> readFromMsim() {
        List<ImsiInfo> list = new ArrayList<ImsiInfo>();
        try {
            Class<?> msimTelephonyManager = Class.forName("android.telephony.MSimTelephonyManager");
            // If this service lookup returns null, invoking the instance method throws and the
            // catch turns the whole result into null.
            Object obj = this.context.getSystemService("phone_msim");
            Method getSubscriberId = msimTelephonyManager.getMethod("getSubscriberId", int.class);
            ImsiInfo info1 = buildImsiInfo((String) getSubscriberId.invoke(obj, 0));
            list.add(info1);
            ImsiInfo info2 = buildImsiInfo((String) getSubscriberId.invoke(obj, 1));
            list.add(info2);
        } catch (Exception e) {
            // Discarding a half-filled list keeps the two-entry rule: a failure on the second slot
            // also drops the first slot's entry.
            list = null;
        }
        return list;
    }

    private List<ImsiInfo> readFromGemini() {
        List<ImsiInfo> list = new ArrayList<ImsiInfo>();
        try {
            TelephonyManager tm = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);

            Class<?> phone = Class.forName("com.android.internal.telephony.Phone");
            Method method = TelephonyManager.class.getDeclaredMethod("getSubscriberIdGemini", int.class);
            // Slot indices come from the static GEMINI_SIM_1 and GEMINI_SIM_2 fields, so a device
            // lacking either field throws and falls through to the next strategy.
            Field gemini1 = phone.getField("GEMINI_SIM_1");
            gemini1.setAccessible(true);
            Integer sub1 = (Integer) gemini1.get(null);
            String imsi1 = (String) method.invoke(tm, sub1);
            ImsiInfo info1 = buildImsiInfo(imsi1);
            list.add(info1);

            Field gemini2 = phone.getField("GEMINI_SIM_2");
            gemini2.setAccessible(true);
            Integer sub2 = (Integer) gemini2.get(null);
            String imsi2 = (String) method.invoke(tm, sub2);
            ImsiInfo info2 = buildImsiInfo(imsi2);
            list.add(info2);
        } catch (Exception e) {
            list = null;
        }
        return list;
    }

    private List<ImsiInfo> readFromDefaultGemini() {
        List<ImsiInfo> list = new ArrayList<ImsiInfo>();
        try {
            TelephonyManager tm = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);

            Class<?> phone = Class.forName("com.android.internal.telephony.Phone");
            Field gemini1 = phone.getField("GEMINI_SIM_1");
            gemini1.setAccessible(true);
            Integer sub1 = (Integer) gemini1.get(null);
            // Each slot gets its own TelephonyManager from getDefault(int), and that manager's
            // plain getSubscriberId then gives the slot's IMSI.
            Method method = TelephonyManager.class.getMethod("getDefault", int.class);
            TelephonyManager slotTm1 = (TelephonyManager) method.invoke(tm, sub1);
            String imsi1 = slotTm1.getSubscriberId();
            ImsiInfo info1 = buildImsiInfo(imsi1);
            list.add(info1);

            Field gemini2 = phone.getField("GEMINI_SIM_2");
            gemini2.setAccessible(true);
            Integer sub2 = (Integer) gemini2.get(null);
            TelephonyManager slotTm2 = (TelephonyManager) method.invoke(tm, sub2);
            String imsi2 = slotTm2.getSubscriberId();
            ImsiInfo info2 = buildImsiInfo(imsi2);
            list.add(info2);
        } catch (Exception e) {
            list = null;
        }
        return list;
    }

    private List<ImsiInfo> readFromSubscriber() {
        List<ImsiInfo> list = new ArrayList<ImsiInfo>();
        String subscriberId;
        try {
            TelephonyManager tm = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);

            subscriberId = tm.getSubscriberId();
        } catch (Exception e) {
            // A failure still returns two empty entries, which is why readImsiList can end here
            // without a null check.
            list.add(new ImsiInfo());
            list.add(new ImsiInfo());
            return list;
        }
        ImsiInfo info1 = buildImsiInfo(subscriberId);
        list.add(info1);
        // This strategy sees only one subscriber, so the second slot is always an empty entry.
        ImsiInfo info2 = new ImsiInfo();
        list.add(info2);
        return list;
    }

    private ImsiInfo buildImsiInfo(String imsi) {
        ImsiInfo info = new ImsiInfo();
        // Values that are empty or shorter than 10 characters are dropped: a 15-character value
        // such as "123456789012345" is kept with status SIM_STATE_READY, while "12345" leaves imsi
        // null and status 1.
        if (!TextUtils.isEmpty(imsi) && imsi.length() >= 10) {
            info.setImsi(imsi);
            info.setStatus(TelephonyManager.SIM_STATE_READY);
        }
        return info;
    }
}
