package com.mivaria.operate.impl.support;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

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

    /** Calls the public static method of that name and argument count. */
    public Object callStatic(String name, Object... args) {
        for (Method m : clazz.getMethods()) {
            if (m.getName().equals(name) && Modifier.isStatic(m.getModifiers())
                    && m.getParameterTypes().length == args.length) {
                try {
                    return m.invoke(null, args);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new IllegalStateException("no static " + name + " in " + clazz.getName());
    }

    public <U> Class<? extends U> asSubclass(Class<U> type) {
        return clazz.asSubclass(type);
    }
}
