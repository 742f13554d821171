/*
 * Keeps one process-wide MultiPersist that hands out SimplePref stores scoped to its uniqueId.
 * init or createFor sets it, and get reads it back. createFor builds the id by joining its
 * strings, Base64-encoding them and swapping '/' for '_', then replaces the held instance. getPref
 * keeps one SimplePref per name in the prefs map, so repeated calls reuse the same object. get
 * returns null until init or createFor has run.
 */
package com.mivaria.operate.im.port.component;

import android.util.Base64;

import com.mivaria.operate.support.AlLog;

import java.util.HashMap;
import java.util.Map;

public final class MultiPersist {
    public static final String selectPrefix = "multi_pref_select";
    public final String uniqueId;
    public final Map<String, SimplePref> prefs = new HashMap<>();

    public MultiPersist(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public static synchronized MultiPersist init(String uniqueId) {
        PlaceHolder.set(new MultiPersist(uniqueId));
        return PlaceHolder.get();
    }

    public SimplePref getPref(String name) {
        // The cache key leaves out selectPrefix but the store name includes it: uniqueId "abc" and
        // name "cfg" give key "abc_cfg" and store "multi_pref_select_abc_cfg".
        String key = String.format("%s_%s", uniqueId, name);
        if (!prefs.containsKey(key)) {
            String prefName = String.format("%s_%s_%s", selectPrefix, uniqueId, name);
            SimplePref pref = new SimplePref(prefName);
            this.prefs.put(key, pref);
        }
        return prefs.get(key);
    }

    public static MultiPersist createFor(String id, String... args) {
        StringBuilder builder = new StringBuilder();
        builder.append(id);
        for (String arg : args) {
            builder.append(arg);
        }
        String base64 = Base64.encodeToString(builder.toString().getBytes(), Base64.NO_WRAP);
        // A SharedPreferences name becomes a file name, so '/' would act as a path separator; '+'
        // and '=' padding stay as they are, e.g. "a" encodes to "YQ==".
        base64 = base64.replace('/', '_');
        AlLog.v("[IMM] persist uniqueId: %s", base64);
        // Each call replaces the held instance, so SimplePref objects cached by an earlier
        // instance are no longer reachable through get.
        return init(base64);
    }

    public static synchronized MultiPersist get() throws NullPointerException {
        return PlaceHolder.get();
    }


    /**
     * Holds the single shared instance; set overwrites it without any check.
     */
    public static class PlaceHolder {
        public static MultiPersist instance;

        public static MultiPersist get() {
            return instance;
        }

        public static MultiPersist set(MultiPersist multiPersist) {
            instance = multiPersist;
            return multiPersist;
        }
    }
}
