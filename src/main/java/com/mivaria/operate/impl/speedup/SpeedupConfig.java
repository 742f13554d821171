/*
 * Reads five flags and a toast text from the speedup section; a missing flag gives false.
 */
package com.mivaria.operate.impl.speedup;

import org.json.JSONObject;

/** The speed-up part of the tool configuration (`speedup` of tool-gameConf). */
public class SpeedupConfig {
    public boolean enabled;
    public boolean showToast;
    public String toastText;
    public boolean autoStart;
    public boolean autoOpen;

    public void parse(JSONObject json) {
        // Speedup refuses to start unless this is true.
        enabled = json.optBoolean("enabled");
        showToast = json.optBoolean("showToast");
        toastText = json.optString("toastText");
        autoStart = json.optBoolean("autoStart");
        autoOpen = json.optBoolean("autoOpen");
    }
}
