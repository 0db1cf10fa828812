/*
 * Calls methods by name through reflection. invokeByClassName loads a class by its full name and
 * calls a public method on a given instance. invokeStaticMethod and invokeInstanceMethod take
 * TypedArg pairs, split them into parameter types and values, and call a method declared on the
 * given class even if it is private.
 */
package com.zaltavia.statistics.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectUtils {
	
	/**
	 * 
	 * 通过完整类名、方法名、参数类型、参数，动态调用实例的公有方法
	 * 
	 * 
	 * @param clazz 包名+类名
	 * @param ob 类实例
	 * @param methodName 方法名
	 * @param parameterTypes 参数类型
	 * @param parameters 参数
	 *
	 */
	public static Object invokeByClassName(String clazz, Object ob,
			String methodName, Class<?>[] parameterTypes, Object[] parameters)
			throws Exception {
		Class<?> obClass = Class.forName(clazz);
		// This check comes after Class.forName, so an unknown class name fails first with
		// ClassNotFoundException even when ob is null.
		if(ob==null){
			throw new Exception("-----------反射获取类实例:"+clazz+"失败，返回");
		}
		// getMethod finds only public methods, inherited ones included, whose parameter types
		// equal parameterTypes exactly.
		Method method = obClass.getMethod(methodName, parameterTypes);
		return method.invoke(ob, parameters);
	}

	/**
	 * 执行静态方法
	 * 
	 * 通过 class 对象执行 静态方法
	 */
	public static <R> R invokeStaticMethod(Class<?> cls, String methodName, TypedArg<?>... args) {
		try {
			Class<?>[] argTypes = TypedArg.getTypes(args);
			Object[] argValues = TypedArg.getValues(args);
			// getDeclaredMethod sees only methods declared on cls itself, so an inherited method
			// needs its declaring class as cls. Types must match the declaration, such as
			// int.class rather than Integer.class for an int parameter.
			Method method = cls.getDeclaredMethod(methodName, argTypes);
			method.setAccessible(true);
			// The cast to R is unchecked, so a wrong R shows up as a ClassCastException at the
			// caller.
			return (R) method.invoke(null, argValues);
		} catch (InvocationTargetException ite) {
			// A RuntimeException or Error thrown by the target is rethrown unchanged. A checked
			// exception is wrapped in RuntimeException, as is any lookup or access failure below.
			if (ite.getTargetException() instanceof RuntimeException) {
				throw (RuntimeException) ite.getTargetException();
			}
			if (ite.getTargetException() instanceof Error) {
				throw (Error) ite.getTargetException();
			}
			throw new RuntimeException(ite.getTargetException());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 执行类的方法
	 */
	public static <R> R invokeInstanceMethod(Class<?> cls, Object targetObject, String methodName, TypedArg<?>... args) {
		try {
			Class<?>[] argTypes = TypedArg.getTypes(args);
			Object[] argValues = TypedArg.getValues(args);
			Method method = cls.getDeclaredMethod(methodName, argTypes);
			method.setAccessible(true);
			return (R) method.invoke(targetObject, argValues);
		} catch (InvocationTargetException ite) {
			if (ite.getTargetException() instanceof RuntimeException) {
				throw (RuntimeException) ite.getTargetException();
			}
			if (ite.getTargetException() instanceof Error) {
				throw (Error) ite.getTargetException();
			}
			throw new RuntimeException(ite.getTargetException());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Pairs a value with the exact type used for method lookup, so a null value or a subclass
	 * instance still matches the declared parameter type.
	 */
	public static class TypedArg<V> {

		public final Class<? extends V> type;
		public final V value;
		public TypedArg(Class<? extends V> type, V value) {
			this.type = type;
			this.value = value;
		}

		public static <V> TypedArg<V> of(Class<? extends V> type, V value) {
			return new TypedArg<V>(type, value);
		}

		/**
		 * Keeps argument order, and getValues returns the values in that same order, so the two
		 * arrays line up.
		 */
		public static Class<?>[] getTypes(TypedArg<?>... args) {
			Class<?>[] types = new Class[args.length];
			for (int ii = 0; ii < args.length; ii++) {
				types[ii] = args[ii].type;
			}
			return types;
		}

		public static Object[] getValues(TypedArg<?>... args) {
			Object[] values = new Object[args.length];
			for (int ii = 0; ii < args.length; ii++) {
				values[ii] = args[ii].value;
			}
			return values;
		}
	}
}
