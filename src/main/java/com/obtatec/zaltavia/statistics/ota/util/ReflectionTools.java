package com.obtatec.zaltavia.statistics.ota.util;

import com.zaltavia.statistics.util.ReflectUtils;

/**
 * Reflection calls, through the statistics SDK's ReflectUtils.
 */
public class ReflectionTools {

    public static Object invokeMethod(String className, Object target, String method, Class<?>[] types,
            Object[] args) throws Exception {
        return ReflectUtils.invokeByClassName(className, target, method, types, args);
    }

    /**
     * Each ClassParameter carries its declared type next to its value, so a null value still has a
     * type to pass on.
     */
    public static <R> R callStaticMethod(Class<?> cls, String method, ClassParameter<?>... args) {
        return ReflectUtils.invokeStaticMethod(cls, method, toTypedArgs(args));
    }

    public static <R> R callInstanceMethod(Class<?> cls, Object target, String method, ClassParameter<?>... args) {
        return ReflectUtils.invokeInstanceMethod(cls, target, method, toTypedArgs(args));
    }

    /**
     * The result keeps the length and order of args, one typed argument per parameter.
     */
    private static ReflectUtils.TypedArg<?>[] toTypedArgs(ClassParameter<?>... args) {
        ReflectUtils.TypedArg<?>[] typedArgs = new ReflectUtils.TypedArg<?>[args.length];
        for (int i = 0; i < args.length; i++) {
            typedArgs[i] = args[i].arg;
        }
        return typedArgs;
    }

    /**
     * Can only be built through from, whose bound ties the declared class to the value's static
     * type.
     */
    public static class ClassParameter<V> {
        final ReflectUtils.TypedArg<V> arg;

        private ClassParameter(Class<? extends V> type, V value) {
            arg = ReflectUtils.TypedArg.of(type, value);
        }

        public static <V> ClassParameter<V> from(Class<? extends V> type, V value) {
            return new ClassParameter<V>(type, value);
        }
    }
}
