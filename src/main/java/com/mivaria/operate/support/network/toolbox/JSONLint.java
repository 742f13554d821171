/*
 * Collects validation rules, then checks them against one JSON object in one pass, returning false
 * at the first rule that fails. Rules keep insertion order. Registering same twice for one key
 * keeps only the later expected value, while notEmpty keys may repeat.
 */
package com.mivaria.operate.support.network.toolbox;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A chain of checks on a JSON object: same(expected, key) wants an int equal to expected;
 * notEmpty(key) wants a value that is not null, "", {} or []. on() runs them all.
 */
public class JSONLint {

    private final Map<String, Integer> same = new LinkedHashMap<>();
    private final List<String> notEmpty = new ArrayList<>();

    public JSONLint same(int expected, String key) {
        same.put(key, expected);
        return this;
    }

    public JSONLint notEmpty(String key) {
        notEmpty.add(key);
        return this;
    }

    public boolean on(JSONObject json) {
        if (json == null) {
            // A null object fails every lint, even one with no rules.
            return false;
        }
        for (Map.Entry<String, Integer> e : same.entrySet()) {
            // The default of expected+1 makes a non-numeric value fail: same(0, "code") rejects
            // {"code":"x"} and {"code":1} but accepts {"code":0}.
            if (!json.has(e.getKey()) || json.optInt(e.getKey(), e.getValue() + 1) != e.getValue()) {
                return false;
            }
        }
        for (String key : notEmpty) {
            // opt returns null for a missing key, so an absent key fails just like an explicit
            // null.
            Object v = json.opt(key);
            if (v == null || v == JSONObject.NULL || "".equals(v)
                    || (v instanceof JSONObject && ((JSONObject) v).length() == 0)
                    || (v instanceof JSONArray && ((JSONArray) v).length() == 0)) {
                return false;
            }
        }
        return true;
    }
}
