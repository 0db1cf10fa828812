/*
 * Reads fields by name through reflection, making each one accessible first so private fields can
 * be read too.
 */
package com.zaltavia.statistics.util;

import android.app.Activity;

import java.lang.reflect.Field;

public class ReflectFieldUtils {

    public static Field findField(Object instance, String name) throws NoSuchFieldException {
        return findField(instance.getClass(), name);
    }

    public static Field findField(Class clazz, String name) throws NoSuchFieldException {
        // getDeclaredField searches only clazz itself, so a field the instance inherits from a
        // superclass throws NoSuchFieldException.
        Field f = clazz.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    public static Object getFieldValue(Object instance, String name) throws NoSuchFieldException, IllegalAccessException,
            IllegalArgumentException {
        Field f = findField(instance, name);
        return f.get(instance);
    }


    public static Object getActivityFieldValue(Object instance, String name) throws NoSuchFieldException,
            IllegalAccessException,
            IllegalArgumentException {
        // The lookup is on Activity itself, so a field Activity declares can be read from an
        // instance of any subclass.
        Field f = findField(Activity.class, name);
        return f.get(instance);

    }
}
