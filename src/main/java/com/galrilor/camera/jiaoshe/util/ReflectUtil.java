package com.galrilor.camera.jiaoshe.util;

import java.lang.reflect.Method;

/**
 * Calls a method by name; a class or method that is not there gives null.
 */
public final class ReflectUtil {

    private ReflectUtil() {
    }

    public static Object invokeMethod(Object target, String className, String methodName, Class<?>[] types, Object[] args) {
        try {
            Method method = Class.forName(className).getDeclaredMethod(methodName, types);
            method.setAccessible(true);
            return method.invoke(target, args);
        } catch (Exception e) {
            return null;
        }
    }
}
