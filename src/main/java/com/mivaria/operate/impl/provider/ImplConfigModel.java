/*
 * Parses the conf-dllInit reply into a track URL, the allowSwitch flag and the vending-app URL. A
 * reply counts only when its body's code is 0.
 */
package com.mivaria.operate.impl.provider;

import com.mivaria.operate.support.network.ResponseModel;

import org.json.JSONObject;

/**
 * The plug-in configuration from "conf-dllInit".
 */
public class ImplConfigModel implements ResponseModel {

    public final TrackConfig trackConfig = new TrackConfig();
    /** Whether the game may switch away to the vending app (closes the onboarding entry). */
    public boolean allowSwitch;
    /** Download URL of the vending app, used when it is not installed. */
    public String vendingAppUrl = "";

    public boolean allowSwitch() {
        return allowSwitch;
    }

    @Override
    public boolean isSuccess(int httpCode, JSONObject body) {
        return body.optInt("code", -1) == 0;
    }

    @Override
    public void parse(JSONObject json) {
        JSONObject track = json.optJSONObject("trackConfig");
        // Without a trackConfig object, the URL is left as it was.
        if (track != null) {
            trackConfig.url = track.optString("url");
        }
        // A missing key gives false.
        allowSwitch = json.optBoolean("allowSwitch");
        // DownloadGameWindow compares this exactly with the URI of each finished download.
        vendingAppUrl = json.optString("vendingAppUrl");
    }

    @Override
    public String toString() {
        return "ImplConfigModel{track=" + trackConfig.url + ", allowSwitch=" + allowSwitch + "}";
    }

    public static class TrackConfig {
        public String url = "";
    }
}
