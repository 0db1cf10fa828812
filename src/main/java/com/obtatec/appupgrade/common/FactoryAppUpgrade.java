package com.obtatec.appupgrade.common;

import android.content.Context;

import com.obtatec.appupgrade.jar.IAppUpgrade;
import com.obtatec.appupgrade.jar.logic.AppUpgradeImpl;

import java.lang.reflect.Method;

/**
 * Entry point of the upgrade library: hands out the process-wide AppUpgradeImpl.
 */
public class FactoryAppUpgrade {

    /**
     * Calls AppUpgradeImpl.getInstance through reflection after opening its access. Any reflective
     * failure is rethrown as an unchecked RuntimeException.
     */
    public static IAppUpgrade getAppUpgrade(Context context, String packageName) {
        try {
            Method method = AppUpgradeImpl.class.getDeclaredMethod("getInstance", Context.class,
                    String.class);
            method.setAccessible(true);
            return (IAppUpgrade) method.invoke(null, context, packageName);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
