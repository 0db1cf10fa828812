/*
 * Builds a two-entry list of SIM subscriber IDs on devices without a common multi-SIM API. It
 * tries reflection calls specific to each chipset vendor in a fixed order. Each attempt returns
 * null on any exception, discarding anything it read so far, so the next attempt runs. The
 * single-SIM fallback always returns two entries, and each path that succeeds adds exactly two. An
 * ID passes through getSimInfo, so only a plausible one is stored.
 */
package com.obtatec.zaltavia.statistics.ota.util.imsi;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class Android4ImsiUtil
{
  private Context mContext;
  
  public Android4ImsiUtil(Context context)
  {
    this.mContext = context;
  }
  
  // Tries the vendor-specific dual SIM APIs in turn, then falls back to a single SIM
  public List<ImsiInfo> getIMSIList()
  {
    // A null list means that API is absent or failed, not that no SIM is present.
    List<ImsiInfo> list = initQualcommDoubleSim();
    if (list == null)
    {
      list = initMtkDoubleSim();
      if (list == null)
      {
        list = initMtkSecondDoubleSim();
        if (list == null) {
          list = getSingleIMSI();
        }
      }
    }
    return list;
  }
  
  private List<ImsiInfo> initQualcommDoubleSim()
  {
    List<ImsiInfo> list = new ArrayList<ImsiInfo>();
    try
    {
      // Both the manager class and the "phone_msim" service are looked up at run time. If either
      // is missing, an exception is thrown and caught below, so slots 0 and 1 are never partly
      // reported.
      Class<?> managerClass = Class.forName("android.telephony.MSimTelephonyManager");
      Object manager = this.mContext.getSystemService("phone_msim");
      Method method = managerClass.getMethod("getSubscriberId", new Class[] { Integer.TYPE });
      String imsi = (String)method.invoke(manager, new Object[] { Integer.valueOf(0) });
      list.add(getSimInfo(imsi));
      imsi = (String)method.invoke(manager, new Object[] { Integer.valueOf(1) });
      list.add(getSimInfo(imsi));
    }
    catch (Exception e)
    {
      // If the first slot was read and the second call throws, the whole list is still dropped
      // here.
      list = null;
    }
    return list;
  }
  
  private List<ImsiInfo> initMtkDoubleSim()
  {
    List<ImsiInfo> list = new ArrayList<ImsiInfo>();
    try
    {
      TelephonyManager telephonyManager = (TelephonyManager)this.mContext.getSystemService("phone");
      Class<?> phoneClass = Class.forName("com.android.internal.telephony.Phone");
      // The slot numbers passed to getSubscriberIdGemini come from static fields of the internal
      // Phone class, which is why field.get takes a null receiver.
      Method method = TelephonyManager.class.getDeclaredMethod("getSubscriberIdGemini", new Class[] { Integer.TYPE });
      Field field = phoneClass.getField("GEMINI_SIM_1");
      field.setAccessible(true);
      Integer simId = (Integer)field.get(null);
      String imsi = (String)method.invoke(telephonyManager, new Object[] { simId });
      list.add(getSimInfo(imsi));
      field = phoneClass.getField("GEMINI_SIM_2");
      field.setAccessible(true);
      simId = (Integer)field.get(null);
      imsi = (String)method.invoke(telephonyManager, new Object[] { simId });
      list.add(getSimInfo(imsi));
    }
    catch (Exception e)
    {
      list = null;
    }
    return list;
  }
  
  private List<ImsiInfo> initMtkSecondDoubleSim()
  {
    List<ImsiInfo> list = new ArrayList<ImsiInfo>();
    try
    {
      TelephonyManager telephonyManager = (TelephonyManager)this.mContext.getSystemService("phone");
      Class<?> phoneClass = Class.forName("com.android.internal.telephony.Phone");
      Field field = phoneClass.getField("GEMINI_SIM_1");
      field.setAccessible(true);
      Integer simId1 = (Integer)field.get(null);
      // getDefault(int) yields a separate TelephonyManager for each SIM, and its plain
      // getSubscriberId is then read.
      Method method = TelephonyManager.class.getMethod("getDefault", new Class[] { Integer.TYPE });
      TelephonyManager simManager = (TelephonyManager)method.invoke(telephonyManager, new Object[] { simId1 });
      list.add(getSimInfo(simManager.getSubscriberId()));
      field = phoneClass.getField("GEMINI_SIM_2");
      field.setAccessible(true);
      Integer simId2 = (Integer)field.get(null);
      simManager = (TelephonyManager)method.invoke(telephonyManager, new Object[] { simId2 });
      list.add(getSimInfo(simManager.getSubscriberId()));
    }
    catch (Exception e)
    {
      list = null;
    }
    return list;
  }
  
  private List<ImsiInfo> getSingleIMSI()
  {
    String imsi;
    List<ImsiInfo> list = new ArrayList<ImsiInfo>();
    try
    {
      TelephonyManager telephonyManager = (TelephonyManager)this.mContext.getSystemService("phone");
      imsi = telephonyManager.getSubscriberId();
    }
    catch (Exception e)
    {
      // When the default manager throws, for example from a missing permission, both entries are
      // left empty rather than returning null.
      list.add(new ImsiInfo());
      list.add(new ImsiInfo());
      return list;
    }
    list.add(getSimInfo(imsi));
    // Only one SIM is visible on this path, so the second entry is always empty.
    list.add(new ImsiInfo());
    return list;
  }
  
  private ImsiInfo getSimInfo(String imsi)
  {
    ImsiInfo info = new ImsiInfo();
    // A null, empty or short ID such as "12345" leaves the entry unset and without a ready status.
    // Only strings of 10 or more characters are stored and marked SIM_STATE_READY.
    if ((!TextUtils.isEmpty(imsi)) && (imsi.length() >= 10))
    {
      info.setImsi(imsi);
      info.setStatus(TelephonyManager.SIM_STATE_READY);
    }
    return info;
  }
}
