/*
 * Wraps an org.json JSONObject so callers can build and read it without handling checked
 * exceptions. The text constructor falls back to an empty object, put logs a failure and skips
 * that key, and build hands back the wrapped object itself, so later puts still change what it
 * returned.
 */
package com.mivaria.operate.impl.support;

import com.mivaria.operate.support.AlLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSONObject builder and reader that throws no checked exception.
 */
public class DLLJson {

    public final JSONObject json;

    public DLLJson() {
        json = new JSONObject();
    }

    /** Bad or empty JSON gives an empty object. */
    public DLLJson(String text) {
        JSONObject j;
        try {
            j = new JSONObject(text);
        } catch (JSONException | NullPointerException e) {
            j = new JSONObject();
        }
        json = j;
    }

    public DLLJson put(String key, boolean value) {
        // The cast sends the value to the Object overload; without it this call would pick itself
        // and recurse.
        return put(key, (Object) value);
    }

    public DLLJson put(String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            AlLog.e(e, "[DLLJson] put %s failed: %s", key, e.getMessage());
        }
        return this;
    }

    public int getInt(String key) {
        // optInt gives 0 when the key is missing or cannot be read as a number; a numeric string
        // such as "12" reads as 12.
        return json.optInt(key);
    }

    public JSONObject build() {
        return json;
    }
}
