/*
 * Wraps one named SharedPreferences file in private mode. Typed getters fall back to a caller
 * default when a key is absent. Each putter writes one value through its own editor and applies it
 * asynchronously. Doubles have no native slot, so they are stored as strings and parsed back.
 * Construction needs ImProvider to already hold a context.
 */
package com.mivaria.operate.im.port.component;

import android.content.Context;
import android.content.SharedPreferences;

import com.mivaria.operate.im.port.model.provider.ImProvider;

import java.util.Map;
import java.util.Set;

public class SimplePref {
    public final SharedPreferences prefs;

    public SimplePref(String name) {
        // The prefix is joined with no separator: "multi_pref_select_abc_cfg" becomes the file
        // "com_mivaria_immulti_pref_select_abc_cfg".
        name = "com.mivaria.im".replaceAll("\\.", "_") + name;
        Context context = ImProvider.getContext();
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public final String getString(String key) {// SharePreference 取值
        if (prefs.contains(key)) {
            // If the key holds a value of another type, SharedPreferences throws
            // ClassCastException here rather than returning null.
            return prefs.getString(key, null);
        }
        return null;
    }

    public synchronized void putString(String key, String value) {// SharePreference 存储
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        // apply updates the in-memory map at once and writes to disk in the background, so a get
        // right after this in the same process already sees the value.
        editor.apply();
    }

    public String getStringOrDefault(String key, String defValue) {
        String value = getString(key);
        return value == null ? defValue : value;
    }

    public synchronized void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public boolean getBooleanOrDefault(String key, boolean defValue) {
        if (prefs.contains(key)) {
            // The false fallback is never used, because contains has just confirmed the key
            // exists.
            return prefs.getBoolean(key, false);
        }
        return defValue;
    }

    public int getIntOrDefault(String key, int defValue) {
        if (prefs.contains(key)) {
            return prefs.getInt(key, defValue);
        }
        return defValue;
    }

    public synchronized void putInt(String key, int value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public long getLongOrDefault(String key, long defValue) {
        if (prefs.contains(key)) {
            return prefs.getLong(key, defValue);
        }
        return defValue;
    }

    public synchronized void putLong(String key, long value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public float getFloatOrDefault(String key, float defValue) {
        if (prefs.contains(key)) {
            return prefs.getFloat(key, defValue);
        }
        return defValue;
    }

    public double getDoubleOrDefault(String key, double defValue) {
        if (prefs.contains(key)) {
            // Reads the string written by putDouble, e.g. putDouble(key, 1.5) stores "1.5" and
            // this returns 1.5; a key written as a float or int throws ClassCastException, and a
            // non-numeric string throws NumberFormatException.
            return Double.parseDouble(prefs.getString(key, String.valueOf(defValue)));
        }
        return defValue;
    }

    public void putFloat(String key, float value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putFloat(key, value);
        editor.apply();
    }

    public synchronized Set<String> getStringSetOrDefault(String key, Set<String> defValue) {
        if (prefs.contains(key)) {
            return prefs.getStringSet(key, defValue);
        }
        return defValue;
    }

    public synchronized void putDouble(String key, double value) {
        SharedPreferences.Editor editor = prefs.edit();
        // Stored as text so getDoubleOrDefault can parse it back at full double precision, which
        // putFloat would lose.
        editor.putString(key, String.valueOf(value));
        editor.apply();
    }

    public Map<String, ?> getAll() {
        return prefs.getAll();
    }

    public synchronized void putStringSet(String key, Set<String> value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putStringSet(key, value);
        editor.apply();
    }

    public synchronized void remove(String key) {
        // Removing a key that is not present leaves the file unchanged.
        prefs.edit().remove(key).apply();
    }
}
