/*
 * Reads the floater settings from a JSON object; enabled defaults to false and engine to UNKNOWN.
 */
package com.mivaria.operate.impl.floater;

import org.json.JSONObject;

import java.util.Locale;

/** The floater part of the tool configuration (`floater` of tool-gameConf). */
public class FloaterConfig {

    /** The game's engine, as the configuration names it; anything else is UNKNOWN. */
    public enum EngineType { COCOS, LAYA, EGRET, UNITY, UNKNOWN }

    public boolean enabled;
    public EngineType engineType = EngineType.UNKNOWN;

    public void parse(JSONObject json) {
        enabled = json.optBoolean("enabled");
        try {
            // Locale.ROOT keeps the upper-casing locale-independent. A missing engine gives "",
            // which valueOf rejects, so it lands in UNKNOWN.
            engineType = EngineType.valueOf(json.optString("engine").toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            engineType = EngineType.UNKNOWN;
        }
    }

    public EngineType getEngineType() {
        return engineType;
    }
}
