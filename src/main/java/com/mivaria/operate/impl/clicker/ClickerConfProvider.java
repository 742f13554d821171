/*
 * Loads the clicker configuration and reports it to the page. With "refresh" set it posts the
 * common request parameters plus tool_type and an optional package type to the "tool-conf"
 * endpoint. It then stores the returned ClickerConfig on the shared GameToolConf and calls back
 * onSuccess or onFail. Without refresh it answers from the stored config. refreshConf runs a
 * refresh with no callbacks, so only the stored copy is updated.
 */
package com.mivaria.operate.impl.clicker;

import android.text.TextUtils;

import com.mivaria.operate.api.IOperate;
import com.mivaria.operate.impl.GameTool;
import com.mivaria.operate.impl.provider.GameToolConf;
import com.mivaria.operate.impl.provider.ImplApiProvider;
import com.mivaria.operate.impl.provider.ImplOpeProvider;
import com.mivaria.operate.impl.support.DLLJson;
import com.mivaria.operate.impl.support.DLLMetaData;
import com.mivaria.operate.support.AlContext;
import com.mivaria.operate.support.AlLog;
import com.mivaria.operate.support.network.Request;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClickerConfProvider {
    public void refreshConf() {
        JSONObject param = new DLLJson().put("refresh", true).build();
        getClickerConfig(param, null, null);
    }

    public void getClickerConfig(JSONObject param, JSONObject callbacks, IOperate.Callback callback) {
        // A missing "refresh" key reads as false and selects the stored-config path.
        boolean refresh = param.optBoolean("refresh");
        // 仅刷新时 callbacks 为空
        final String onSuccess = callbacks != null ? callbacks.optString("onSuccess") : "";
        // Both callback names default to "" when callbacks is absent.
        final String onFail = callbacks != null ? callbacks.optString("onFail") : "";
        if (refresh) {
            Map<String, String> req = ImplOpeProvider.getInstance().getCommonParams().build();
            req.put("tool_type", "clicker");
            String pkgType = DLLMetaData.getPkgType(AlContext.appContext());
            if (!TextUtils.isEmpty(pkgType)) {
                // The package-type key is sent only when getPkgType returns a non-empty value.
                req.put("thee_pkg_type", pkgType);
            }
            Request.post()
                .api(ImplApiProvider.url("tool-conf"))
                .body(req)
                .execute(ClickerConfig.class, result -> {
                    // The reply arrives asynchronously, so its outcome reaches the page through
                    // the callback rather than a return value. On failure the server's message
                    // becomes the single onFail argument.
                    if (result.success()) {
                        ClickerConfig conf = result.data();
                        GameToolConf toolConf = GameTool.getInstance().getProvider().getConfig();
                        // If no tool config is loaded yet, the fetched conf is only passed to the
                        // callback and is not stored.
                        if (toolConf != null) {
                            toolConf.clickerConfig = conf;
                        }
                        if (callback != null) {
                            invokeCallback(callback, onSuccess, conf.toString());
                        }
                    } else if (callback != null) {
                        invokeCallback(callback, onFail, result.message());
                    }
                });
        } else if (GameTool.getInstance().getProvider().getConfig() == null) {
            // No tool configuration has loaded, so there is no clicker configuration to answer.
            invokeCallback(callback, onFail, "");
        } else {
            // Answers with the stored clickerConfig serialised through its toString.
            invokeCallback(callback, onSuccess, GameTool.getInstance().getProvider().getConfig().clickerConfig.toString());
        }
        
    }

    /**
     * Sends one string argument in the same {"methodName", "args": [val]} envelope that
     * OperateImplNative.invokeCallBack uses. Anything thrown, including by a null or failing
     * callback, is logged and not propagated.
     */
    public final void invokeCallback(final IOperate.Callback callback, final String methodName, final String val) {
        try {
            JSONObject result = new JSONObject();
            result.put("methodName", methodName);
            JSONArray jsArr = new JSONArray();
            jsArr.put(val);
            result.put("args", jsArr);
            callback.onResult(result);
        } catch (Throwable t) {
            AlLog.e(t, "this is a clicker callback exception: %s", t.getMessage());
        }
    }
}
