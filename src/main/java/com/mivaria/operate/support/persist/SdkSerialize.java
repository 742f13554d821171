/*
 * Persists plain entities as one JSON string per class. serialize reads the kept fields by
 * reflection and stores them in SdkPreference under the class name. deserialize builds a fresh
 * instance through its no-arg constructor and copies back every stored key. Both sides use
 * fields(), so they agree on which fields count, and each class has a single stored copy that the
 * next serialize replaces.
 */
package com.mivaria.operate.support.persist;

import com.mivaria.operate.support.AlLog;

import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Stores an entity's String, boolean, int and long fields (its own and inherited, public or
 * private; not static or transient) as JSON in SdkPreference under its class name.
 */
public class SdkSerialize {

    public static void serialize(Object entity) {
        serialize(entity, false);
    }

    /** clear = true removes what is stored for the entity's class. */
    public static void serialize(Object entity, boolean clear) {
        // The fully qualified class name is the key, so all instances of one class share a single
        // slot.
        String key = entity.getClass().getName();
        if (clear) {
            SdkPreference.rm(key);
            return;
        }
        try {
            JSONObject json = new JSONObject();
            for (Field f : fields(entity.getClass())) {
                // org.json drops a key whose value is null, so a null String field is not stored
                // and keeps its constructor value after deserialize.
                json.put(f.getName(), f.get(entity));
            }
            // Written only after every field has been read, so a failure leaves the previously
            // stored copy untouched.
            SdkPreference.set(key, json.toString());
        } catch (Exception e) {
            AlLog.e(e, "[SdkSerialize] serialize %s failed", key);
        }
    }

    /** Never null: a new instance, filled from what is stored for the class. */
    public static <T> T deserialize(Class<T> clazz) {
        T entity;
        try {
            Constructor<T> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            entity = constructor.newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException(clazz + " needs a no-arg constructor", e);
        }
        String stored = SdkPreference.get(clazz.getName(), "");
        if (stored.isEmpty()) {
            return entity;
        }
        try {
            JSONObject json = new JSONObject(stored);
            for (Field f : fields(clazz)) {
                if (!json.has(f.getName())) {
                    continue;
                }
                Class<?> t = f.getType();
                if (t == String.class) {
                    f.set(entity, json.getString(f.getName()));
                } else if (t == boolean.class) {
                    f.setBoolean(entity, json.getBoolean(f.getName()));
                } else if (t == int.class) {
                    f.setInt(entity, json.getInt(f.getName()));
                } else {
                    // fields() only returns String, boolean, int and long fields, so any field
                    // reaching this branch is a long.
                    f.setLong(entity, json.getLong(f.getName()));
                }
            }
        } catch (Exception e) {
            // A malformed stored string or a mistyped value stops the loop. Fields already set
            // keep their values, and the partly filled instance is still returned.
            AlLog.e(e, "[SdkSerialize] deserialize %s failed", clazz.getName());
        }
        return entity;
    }

    private static List<Field> fields(Class<?> clazz) {
        List<Field> list = new ArrayList<>();
        // Walks from the class up to, but not including, Object, so subclass fields come before
        // inherited ones.
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                Class<?> t = f.getType();
                int m = f.getModifiers();
                if (!Modifier.isStatic(m) && !Modifier.isTransient(m) && (t == String.class
                        || t == boolean.class || t == int.class || t == long.class)) {
                    f.setAccessible(true);
                    list.add(f);
                }
            }
        }
        return list;
    }
}
