/*
 * Looks up a class by name and calls its public static no-argument methods, turning every checked
 * reflection failure into an IllegalStateException that keeps the cause.
 */
package com.mivaria.operate.impl.support;

/**
 * Reflection into host classes, which the plug-in knows only by name.
 */
public class ImplReflect {

    public final Class<?> clazz;

    public ImplReflect(Class<?> clazz) {
        this.clazz = clazz;
    }

    public static ImplReflect forName(String className) {
        try {
            return new ImplReflect(Class.forName(className));
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Calls the public static no-argument method of that name. */
    public Object callStatic(String name) {
        try {
            // getMethod finds only public methods, inherited ones included; the null receiver
            // works because the method is static.
            return clazz.getMethod(name).invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public <U> Class<? extends U> asSubclass(Class<U> type) {
        return clazz.asSubclass(type);
    }
}
