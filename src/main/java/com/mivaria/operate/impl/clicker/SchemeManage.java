/*
 * Sends clicker scheme and global-config changes to the server. Each call builds the common params
 * plus tool_type=clicker, adds its own fields and posts to a tool- API that answers with the whole
 * clicker configuration. On reply, a success may replace the game tool's stored configuration. The
 * callback name chosen from callbacks (onSuccess or onFail) is then invoked with the
 * configuration's JSON or with the error message.
 */
package com.mivaria.operate.impl.clicker;

import com.mivaria.operate.api.IOperate;
import com.mivaria.operate.impl.GameTool;
import com.mivaria.operate.impl.provider.ImplApiProvider;
import com.mivaria.operate.impl.provider.ImplOpeProvider;
import com.mivaria.operate.support.network.Request;

import org.json.JSONObject;

import java.util.Map;

/**
 * Saves and deletes schemes and saves the global config on the server, which answers with the
 * clicker configuration after the change.
 */
public class SchemeManage {
    /**
     * @param scheme  the scheme to save, null for the current one
     * @param refresh keep the answered configuration as GameToolConf.clickerConfig
     * @param update  overwrite the saved scheme, else save a new one
     */
    public static void saveScheme(JSONObject callbacks, IOperate.Callback callback, Scheme scheme, boolean refresh, boolean update) {
        // A null scheme sends the one currently held by the clicker's event provider.
        Scheme s = scheme != null ? scheme : GameTool.getInstance().getClicker().getEventProvider().getScheme();
        Map<String, String> req = params();
        // String.valueOf writes the scheme's JSON through toString, or "null" when there is no
        // scheme.
        req.put("scheme", String.valueOf(s));
        req.put("update", update ? "1" : "0");
        send("tool-saveScheme", req, callbacks, callback, refresh);
    }

    public static void deleteScheme(int schemeId, JSONObject callbacks, IOperate.Callback callback) {
        Map<String, String> req = params();
        req.put("scheme_id", String.valueOf(schemeId));
        send("tool-deleteScheme", req, callbacks, callback, true);
    }

    public static void saveGlobalConfig(JSONObject args, JSONObject callbacks, IOperate.Callback callback) {
        Map<String, String> req = params();
        req.put("config", String.valueOf(args));
        send("tool-saveGlobalConfig", req, callbacks, callback, true);
    }

    private static Map<String, String> params() {
        Map<String, String> req = ImplOpeProvider.getInstance().getCommonParams().build();
        req.put("tool_type", "clicker");
        return req;
    }

    /** Answers onSuccess with the configuration's JSON, or onFail with the message. */
    private static void send(String api, Map<String, String> req, JSONObject callbacks, IOperate.Callback callback, boolean refresh) {
        Request.post().api(ImplApiProvider.url(api)).body(req).execute(ClickerConfig.class, result -> {
            boolean ok = result.success();
            if (ok && refresh) {
                // Deletes and global-config saves always refresh, while saveScheme refreshes only
                // when asked.
                GameTool.getInstance().getProvider().getConfig().clickerConfig = result.data();
            }
            // A key missing from callbacks yields an empty name.
            String name = callbacks.optString(ok ? "onSuccess" : "onFail");
            GameTool.getInstance().getClicker().confProvider.invokeCallback(callback, name, ok ? result.data().toString() : result.message());
        });
    }
}
