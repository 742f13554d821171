/*
 * Parses the tool-gameConf reply into floater, speed-up and clicker configurations and a badge
 * icon. It also holds the speed-up state that Speedup changes while the game runs. A reply counts
 * as a success only when its body's code is 0.
 */
package com.mivaria.operate.impl.provider;

import com.mivaria.operate.impl.clicker.ClickerConfig;
import com.mivaria.operate.impl.floater.FloaterConfig;
import com.mivaria.operate.impl.speedup.SpeedupConfig;
import com.mivaria.operate.impl.support.DLLJson;
import com.mivaria.operate.support.network.ResponseModel;

import org.json.JSONObject;

/**
 * The game-tool configuration from "tool-gameConf", plus the live speed-up state.
 */
public class GameToolConf implements ResponseModel {

    public FloaterConfig floaterConfig;
    public SpeedupConfig speedupConfig;
    public ClickerConfig clickerConfig;
    /** Icon URL of the speed-up badge that the host shows. */
    public String badgeIcon = "";
    public final SpeedupState speedup = new SpeedupState();

    /** The rate answered to the game's getSpeedupRate(). */
    public JSONObject getSpeedupRate() {
        return new DLLJson().put("rate", speedup.rate).build();
    }

    @Override
    public boolean isSuccess(int httpCode, JSONObject body) {
        // A missing code reads as -1, so the reply fails.
        return body.optInt("code", -1) == 0;
    }

    @Override
    public void parse(JSONObject json) {
        floaterConfig = new FloaterConfig();
        // A missing section is parsed from an empty object, so after parse each config is always
        // set.
        floaterConfig.parse(part(json, "floater"));
        speedupConfig = new SpeedupConfig();
        speedupConfig.parse(part(json, "speedup"));
        clickerConfig = new ClickerConfig();
        clickerConfig.parse(part(json, "clicker"));
        badgeIcon = json.optString("badgeIcon");
    }

    private static JSONObject part(JSONObject json, String key) {
        JSONObject o = json.optJSONObject(key);
        return o != null ? o : new JSONObject();
    }

    /** Speed-up state, kept by Speedup. */
    public static class SpeedupState {
        public boolean minimalMode;
        public boolean running;
        /**
         * Starts at 1; Speedup only replaces it with a rate above 0.
         */
        public double rate = 1;
    }
}
