/*
 * Renders an object as text by reading its fields through reflection. toString walks exactly two
 * classes, the direct superclass first and then the runtime class, and joins their output. For
 * each class, getCurrentClass writes every declared field as "{name:value}". Primitive fields are
 * read with typed getters, and any other type uses the generic Field.get. Any exception is logged
 * and ends the walk for that class, so the text built up to that point is still returned.
 */
package com.obtatec.zaltavia.statistics.ota.util;

import java.io.Serializable;
import java.lang.reflect.Field;

public class ToStringClass implements Serializable {

    private static final long serialVersionUID = 1L;

    @Override
    public String toString() {
        String toStringFromChild;
        String toStringFromparent;
        // getClass gives the runtime subclass, not ToStringClass. Fields declared on ancestors
        // above the direct parent are not read.
        Class<? extends ToStringClass> clazz = getClass();
        Class<?> superClazz = clazz.getSuperclass();
        toStringFromparent = getCurrentClass(superClazz);
        toStringFromChild = getCurrentClass(clazz);

        return toStringFromparent + toStringFromChild;
    }

    private String getCurrentClass(Class<?> clazz) {
        StringBuffer toStringBuffer = new StringBuffer();
        try {
            // getDeclaredFields covers private and static fields of exactly this class, but not
            // inherited ones. Static members such as serialVersionUID therefore appear in the
            // output too.
            Field[] fields = clazz.getDeclaredFields();
            Field fieldOne = null;
            int length = fields.length;
            for (int i = 0; i < length; i++) {
                fieldOne = fields[i];
                fieldOne.setAccessible(true);
                toStringBuffer.append("{").append(fieldOne.getName()).append(":");
                // Only these six primitive types use typed getters. byte, short and every
                // reference type fall through to Field.get, which boxes primitives.
                if (fieldOne.getType() == int.class) {
                    toStringBuffer.append(fieldOne.getInt(this));
                } else if (fieldOne.getType() == long.class) {
                    toStringBuffer.append(fieldOne.getLong(this));
                } else if (fieldOne.getType() == boolean.class) {
                    toStringBuffer.append(fieldOne.getBoolean(this));
                } else if (fieldOne.getType() == char.class) {
                    toStringBuffer.append(fieldOne.getChar(this));
                } else if (fieldOne.getType() == double.class) {
                    toStringBuffer.append(fieldOne.getDouble(this));
                } else if (fieldOne.getType() == float.class) {
                    toStringBuffer.append(fieldOne.getFloat(this));
                } else {
                    toStringBuffer.append(fieldOne.get(this));
                }

                toStringBuffer.append("}");
            }
        } catch (Exception e) {
            LogUtils.logeForce(e);
        }
        return toStringBuffer.toString();
    }

}
