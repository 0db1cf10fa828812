/*
 * Reads up to two SIM subscriber IDs and their states, choosing a strategy by the SIM count
 * reported through reflection. A count of 0, which is also what a failed lookup gives, hands off
 * to Android4ImsiUtil. A count of 1 reads the default TelephonyManager. A larger count walks the
 * active subscription list, mapping each entry's subscription ID to an IMSI and its slot ID to a
 * state. The first two IDs are cached in static fields by tryInit and served by getImsi1 and
 * getImsi2.
 */
package com.obtatec.zaltavia.statistics.ota.util.imsi;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.obtatec.zaltavia.statistics.ota.util.LogUtils;
import com.obtatec.zaltavia.statistics.ota.util.ReflectionTools;
import com.obtatec.zaltavia.statistics.ota.util.Utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class ImsiUtil
{
  private static final String TAG = "ImsiUtil";
  private static String mImsi1 = "";
  private static String mImsi2 = "";
  private static boolean mInited = false;
  
  private static void tryInit(Context context)
  {
    // mInited is set only after both entries are read, so an exception, for example from a list
    // with fewer than two entries, leaves it false and the next call tries again.
    if (!mInited)
    {
      List<ImsiInfo> imsiInfoList = getImsiInfoList(context);
      try
      {
        mImsi1 = imsiInfoList.get(0).getImsi();
        mImsi2 = imsiInfoList.get(1).getImsi();
        mInited = true;
      }
      catch (Exception e) {}
    }
  }
  
  public static String getImsi1(Context context)
  {
    tryInit(context);
    return mImsi1;
  }
  
  public static String getImsi2(Context context)
  {
    tryInit(context);
    return mImsi2;
  }
  
  public static List<ImsiInfo> getImsiInfoList(Context context)
  {
    String imsi1 = null;
    // The second SIM stays SIM_STATE_ABSENT unless two subscriptions are found below.
    int state2 = TelephonyManager.SIM_STATE_ABSENT;
    List<ImsiInfo> list = new ArrayList<ImsiInfo>();
    TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService("phone");
    int simCount = getSimCount(telephonyManager);
    LogUtils.logi("ImsiUtil", "getImsiInfoList simCount = " + simCount);
    // Android4ImsiUtil always returns two entries, so callers get a list of two in every branch.
    if (simCount == 0)
    {
      list = new Android4ImsiUtil(context).getIMSIList();
      return list;
    }
    int state1;
    String imsi2;
    if (simCount == 1)
    {
      try
      {
        imsi1 = telephonyManager.getSubscriberId();
        state1 = telephonyManager.getSimState();
      }
      catch (Exception e)
      {
        LogUtils.logd("getSubscriberId/getSimState " + e.getMessage());
        state1 = TelephonyManager.SIM_STATE_ABSENT;
      }
      imsi2 = null;
    }
    else
    {
      // An empty list, from a missing permission or a failed lookup, falls into the default case
      // and reports the first SIM as absent with a null IMSI. More than two subscriptions also
      // land there.
      List<Object> simList = getSimList(context);
      switch (simList.size())
      {
      case 1: 
        {
          Object sim = simList.get(0);
          imsi1 = getSubscriberId(telephonyManager, getSubId(sim));
          state1 = getSimState(telephonyManager, getSlotId(sim));
          imsi2 = null;
          break;
        }
      case 2: 
        {
          Object sim = simList.get(0);
          imsi1 = getSubscriberId(telephonyManager, getSubId(sim));
          state1 = getSimState(telephonyManager, getSlotId(sim));
          Object secondSim = simList.get(1);
          imsi2 = getSubscriberId(telephonyManager, getSubId(secondSim));
          state2 = getSimState(telephonyManager, getSlotId(secondSim));
          break;
        }
      default: 
        state1 = TelephonyManager.SIM_STATE_ABSENT;
        imsi2 = null;
        break;
      }
    }
    ImsiInfo info1 = new ImsiInfo();
    info1.setImsi(imsi1);
    info1.setStatus(state1);
    ImsiInfo info2 = new ImsiInfo();
    info2.setImsi(imsi2);
    info2.setStatus(state2);
    list.add(info1);
    list.add(info2);
    return list;
  }
  
  private static List<Object> getSimList(Context context)
  {
    List simList;
    try
    {
      try
      {
        // Without READ_PHONE_STATE, an empty list is returned before any reflection is tried.
        if (Utils.noPermission(context, "android.permission.READ_PHONE_STATE"))
        {
          LogUtils.logd("getSimList noPermission");
          return new ArrayList<Object>();
        }
        // The static getActiveSubInfoList is tried first. If it throws, the code falls back to
        // SubscriptionManager.from(context).getActiveSubscriptionInfoList. Only a failure of both
        // reaches the outer catch.
        simList = (List)ReflectionTools.callStaticMethod(Class.forName("android.telephony.SubscriptionManager"), "getActiveSubInfoList");
      }
      catch (Exception e)
      {
        LogUtils.logd("ImsiUtil", "getSimList1 " + e.getMessage());
        Class managerClass = Class.forName("android.telephony.SubscriptionManager");
        Object manager = ReflectionTools.callStaticMethod(managerClass, "from", ReflectionTools.ClassParameter.from(Context.class, context));
        simList = (List)ReflectionTools.callInstanceMethod(managerClass, manager, "getActiveSubscriptionInfoList");
      }
    }
    catch (Exception e2)
    {
      LogUtils.logd("ImsiUtil", "getSimList2 " + e2.getMessage());
      simList = null;
    }
    // Normalises a null result, whether from the catch or from the call itself, so callers can use
    // size() without a check.
    if (simList == null) {
      simList = new ArrayList();
    }
    return simList;
  }
  
  private static String getSubscriberId(TelephonyManager telephonyManager, int subId)
  {
    String subscriberId = null;
    try
    {
      // The overload taking a long is tried first and the one taking an int second; for example,
      // subId 2 is passed as 2L. If both fail, null is returned.
      Method method = telephonyManager.getClass().getMethod("getSubscriberId", new Class[] { Long.TYPE });
      long id = Long.parseLong(subId + "");
      subscriberId = (String)method.invoke(telephonyManager, new Object[] { Long.valueOf(id) });
    }
    catch (Exception e)
    {
      try
      {
        LogUtils.logd("ImsiUtil", "getSubscriberId1 " + e.getMessage());
        Method method = telephonyManager.getClass().getMethod("getSubscriberId", new Class[] { Integer.TYPE });
        subscriberId = (String)method.invoke(telephonyManager, new Object[] { Integer.valueOf(subId) });
      }
      catch (Exception e2)
      {
        LogUtils.logd("ImsiUtil", "getSubscriberId2 " + e2.getMessage());
        e2.printStackTrace();
        subscriberId = null;
      }
    }
    return subscriberId;
  }
  
  private static int getSubId(Object simObj)
  {
    int subId = 0;
    try
    {
      Field field = simObj.getClass().getDeclaredField("subId");
      field.setAccessible(true);
      // The field value is a Long narrowed through a string, so a value outside the int range
      // makes parseInt throw and falls through to getSubscriptionId.
      subId = Integer.parseInt(((Long)field.get(simObj)).longValue() + "");
    }
    catch (Exception e)
    {
      try
      {
        LogUtils.logd("ImsiUtil", "getSubId1 " + e.getMessage());
        Method method = simObj.getClass().getMethod("getSubscriptionId", new Class[0]);
        subId = (Integer)method.invoke(simObj, new Object[0]);
      }
      catch (Exception e2)
      {
        LogUtils.logd("ImsiUtil", "getSubId2 " + e2.getMessage());
        e2.printStackTrace();
        // 0 is returned when both the field and the getter fail.
        subId = 0;
      }
    }
    return subId;
  }
  
  private static int getSlotId(Object simObj)
  {
    int slotId = 0;
    try
    {
      Field field = simObj.getClass().getField("slotId");
      slotId = field.getInt(simObj);
    }
    catch (Exception e)
    {
      try
      {
        LogUtils.logd("ImsiUtil", "getSlotId1 " + e.getMessage());
        Method method = simObj.getClass().getMethod("getSimSlotIndex", new Class[0]);
        slotId = (Integer)method.invoke(simObj, new Object[0]);
      }
      catch (Exception e2)
      {
        LogUtils.logd("ImsiUtil", "getSlotId2 " + e2.getMessage());
        e2.printStackTrace();
        // Unlike getSubId, a failure here yields -1, which is then passed to getSimState as the
        // slot.
        slotId = -1;
      }
    }
    return slotId;
  }
  
  private static int getSimCount(TelephonyManager telephonyManager)
  {
    int simCount = 0;
    try
    {
      Method method = telephonyManager.getClass().getMethod("getSimCount", new Class[0]);
      simCount = ((Integer)method.invoke(telephonyManager, new Object[0])).intValue();
    }
    catch (Exception e)
    {
      e.printStackTrace();
      // Returning 0 on failure sends getImsiInfoList to the Android4ImsiUtil path.
      simCount = 0;
    }
    return simCount;
  }
  
  private static int getSimState(TelephonyManager telephonyManager, int slotId)
  {
    int simState = TelephonyManager.SIM_STATE_UNKNOWN;
    try
    {
      Method method = telephonyManager.getClass().getMethod("getSimState", new Class[] { Integer.TYPE });
      simState = ((Integer)method.invoke(telephonyManager, new Object[] { Integer.valueOf(slotId) })).intValue();
    }
    catch (Exception e)
    {
      e.printStackTrace();
      // The state is SIM_STATE_UNKNOWN when the per-slot getSimState overload cannot be found or
      // throws.
      simState = TelephonyManager.SIM_STATE_UNKNOWN;
    }
    return simState;
  }
}
