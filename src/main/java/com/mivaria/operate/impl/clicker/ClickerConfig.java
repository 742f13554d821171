/*
 * Response model for the clicker configuration. A reply succeeds when code equals 0, and parse
 * reads the enabled flag, the global settings and the scheme list. The received object is kept, so
 * toString returns it with enabled and schemes rewritten from the current fields while unknown
 * keys stay.
 */
package com.mivaria.operate.impl.clicker;

import com.mivaria.operate.impl.support.DLLJson;
import com.mivaria.operate.support.network.ResponseModel;
import com.mivaria.operate.support.network.toolbox.JSONLint;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Clicker configuration (tool-conf, and the clicker part of tool-gameConf): switch and saved schemes.
 */
public class ClickerConfig implements ResponseModel {
    public boolean enabled;

    public List<Scheme> schemes = new ArrayList<>();

    /** Global settings (globalConfig): more than one point, point size (dp), countdown before a run (s). */
    public boolean multiClick = true;

    public int clickAreaSize = 40, hiddenCountDown;

    /** The JSON as received; keeps the other keys (global config) for the game. */
    private JSONObject json = new JSONObject();

    @Override
    public boolean isSuccess(int httpCode, JSONObject body) {
        return new JSONLint().same(0, "code").on(body);
    }

    @Override
    public void parse(JSONObject obj) {
        json = obj;
        enabled = obj.optBoolean("enabled");
        // globalConfig arrives as a string holding JSON, so it is parsed on its own. A missing key
        // keeps the current value, e.g. clickAreaSize stays 40.
        JSONObject global = new DLLJson(obj.optString("globalConfig")).build();
        multiClick = global.optBoolean("multiClick", multiClick);
        clickAreaSize = global.optInt("clickAreaSize", clickAreaSize);
        hiddenCountDown = global.optInt("hiddenCountDown", hiddenCountDown);
        // A new list replaces the old one, so a list already handed out elsewhere is left as it
        // was.
        schemes = new ArrayList<>();
        JSONArray list = obj.optJSONArray("schemes");
        for (int i = 0; list != null && i < list.length(); i++) {
            Scheme scheme = new Scheme();
            scheme.parse(list.optJSONObject(i));
            schemes.add(scheme);
        }
    }

    @Override
    public String toString() {
        JSONArray list = new JSONArray();
        for (Scheme scheme : schemes) {
            list.put(scheme.toJson());
        }
        return new DLLJson(json.toString()).put("enabled", enabled).put("schemes", list).build().toString();
    }
}
