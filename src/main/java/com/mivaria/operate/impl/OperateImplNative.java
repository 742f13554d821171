/*
 * Bridges a JavaScript page to native game-tool features. invoke parses a JSON request and
 * dispatches on its "name" to speed-up, emulator, floating-window and clicker operations. It
 * always returns a JSON object string, which is empty when the call only triggers work.
 * Asynchronous operations receive the request's "callbacks" object and the constructor's
 * IOperate.Callback, so their outcome reaches the page later through that callback, not in the
 * returned string. invokeCallBack builds the same {"methodName", "args"} envelope for
 * native-initiated events. The activity, floater and config are looked up on every call, so
 * session state lives in the GameTool and DLLImplApk singletons, not in this object.
 */
package com.mivaria.operate.impl;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.mivaria.operate.api.IOperate;
import com.mivaria.operate.api.IOperateNative;
import com.mivaria.operate.dll.DLLImplApk;
import com.mivaria.operate.impl.clicker.ScreenshotManager;
import com.mivaria.operate.impl.floater.Floater;
import com.mivaria.operate.impl.floater.FloaterConfig;
import com.mivaria.operate.impl.provider.GameToolConf;
import com.mivaria.operate.impl.support.DLLChecker;
import com.mivaria.operate.impl.support.DLLDevice;
import com.mivaria.operate.impl.support.EmulatorInfo;
import com.mivaria.operate.support.AlLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏调用示例：
 * <pre class="console">
 *      window.gameToolNativeApi.invoke(JSON.stringify({
 *              "name":"methodName",
 *              "args":{
 *                  "key1":"value1",
 *                  "key2": 2
 *              }
 *      }))
 * </pre>
 * 按 name 分发到对应的底层方法，返回结果 JsonObject 字符串。
 */
public class OperateImplNative implements IOperateNative {

    /**
     * Receives every asynchronous result; handlers that are given it wrap each outcome as
     * {"methodName": callback name, "args": [...]} before calling onResult.
     */
    private final IOperate.Callback mCallback;

    public OperateImplNative(IOperate.Callback callback) {
        this.mCallback = callback;
    }

    @Override
    public String name() {
        // The name under which this object is exposed to the page, matching
        // window.gameToolNativeApi in the class comment.
        return "gameToolNativeApi";
    }

    @Override
    @JavascriptInterface
    public String invoke(String json) {
        final String implVerFlag = DLLImplApk.singleton().getVersionSymbol();
        // Starts empty, so a case that writes nothing, an unknown name or a parse failure all
        // return "{}".
        JSONObject result = new JSONObject();
        final Activity activity = DLLImplApk.singleton().getProvider().gameActivity();
        final Floater floater = GameTool.getInstance().getFloater();
        try {
            // A malformed request string throws JSONException here and jumps to the catch, which
            // still returns "{}".
            JSONObject request = new JSONObject(json);
            // args and callbacks are optional and optJSONObject yields null when they are absent.
            // Some cases guard with args != null, while others pass null straight to the callee.
            JSONObject args = request.optJSONObject("args");
            // A missing name reads as "", which matches no case and falls into default.
            String name = request.optString("name");
            AlLog.v("[GT-%s] invoke native method: %s", implVerFlag, request);
            JSONObject callbacks = request.optJSONObject("callbacks");
            // conf is null until the tool configuration has loaded; the read-only cases check for
            // this and answer false, {} or UNKNOWN instead.
            GameToolConf conf = GameTool.getInstance().getProvider().getConfig();
            FloaterConfig fc;
            switch (name) {
                // 通用功能
                case "getGameToolSwitch": // getGameToolSwitch()
                    result = GameTool.getInstance().getSpeedupState();
                    break;
                case "getSpeedupRate": // getSpeedupRate()
                    result = conf == null ? new JSONObject() : conf.getSpeedupRate();
                    break;
                case "setSpeedupRate": // setSpeedupRate({...})
                    GameTool.getInstance().getSpeedup().setSpeedupRate(activity, callbacks, args, mCallback);
                    break;
                case "getGameEngine": // getGameEngine()
                    // Falls back to EngineType.UNKNOWN when either the config or its floaterConfig
                    // section is missing.
                    fc = conf == null || conf.floaterConfig == null ? null : conf.floaterConfig;
                    result.put("result", fc == null ? FloaterConfig.EngineType.UNKNOWN : fc.getEngineType());
                    break;
                case "enterSpeedupMinimalMode": // enterSpeedupMinimalMode()
                    GameTool.getInstance().getSpeedup().enterMinimalMode(activity, callbacks, mCallback);
                    break;
                case "exitSpeedupMinimalMode": // exitSpeedupMinimalMode()
                    GameTool.getInstance().getSpeedup().exitMinimalMode(activity, callbacks, mCallback);
                    break;
                case "isSpeedupMinimalMode": // isSpeedupMinimalMode()
                    // Both minimal-mode and running flags report false while no config is loaded.
                    result.put("isSpeedupMinimalMode", conf != null && conf.speedup.minimalMode);
                    break;
                case "isSpeedupRunning": // isSpeedupRunning()
                    result.put("isSpeedupRunning", conf != null && conf.speedup.running);
                    break;
                case "startSpeedup": // startSpeedup({...})
                    GameTool.getInstance().getSpeedup().startSpeedup(activity, callbacks, args, mCallback);
                    break;
                case "stopSpeedup": // stopSpeedup()
                    GameTool.getInstance().getSpeedup().stopSpeedup(activity, callbacks, mCallback);
                    break;
                case "isSchemeSupported": // isSchemeSupported({"scheme":"..."})
                    if (args != null) {
                        // Without args the "supported" key is left out of the reply entirely
                        // rather than set to false.
                        result.put("supported", DLLChecker.isSchemeSupported(args.optString("scheme")));
                    }
                    AlLog.v("[GT] method '%s' not support", name());
                    break;
                case "isEmulator": // isEmulator()
                    EmulatorInfo ei = DLLDevice.getEmulatorInfo();
                    result.put("isEmulator", ei.emulator);
                    result.put("isArch64", ei.arch64);
                    // Each flag is written under both camelCase and snake_case keys, so callers
                    // using either spelling read the same value.
                    result.put("is_emulator", ei.emulator);
                    result.put("is_arch64", ei.arch64);
                    result.put("brand", ei.brand);
                    result.put("display_name", ei.displayName);
                    break;
            // FloatWindow 方法
                case "startFloatWindow": // startFloatWindow()
                    floater.setEnabled(true);
                    break;
                case "stopFloatWindow": // stopFloatWindow()
                    // Stopping both clears the enabled flag and dismisses the window, so a window
                    // already on screen is removed as well as disabled.
                    floater.setEnabled(false);
                    floater.dismiss();
                    break;
                case "isFloatWindowEnable": // isFloatWindowEnable()
                    result.put("result", floater.isEnabled());
                    break;
                case "isFloatWindowRunning": // isFloatWindowRunning()
                    result.put("result", floater.isRunning());
                    break;
                case "hasAlertPermission": // hasAlertPermission()
                    result.put("result", Floater.hasAlertPermission(activity));
                    break;
                case "requestAlertPermission": // requestAlertPermission()
                    result.put("result", Floater.requestAlertPermission(activity));
                    break;
            // 闪点的快手点击
                case "isExecuting": // isExecuting()
                    // isExecuting maps to the clicker's isBusy (recorder or continuous click
                    // running), and isBeforeExecuting maps to isRecording.
                    result.put("result", GameTool.getInstance().getClicker().isBusy());
                    break;
                case "isBeforeExecuting": // isBeforeExecuting()
                    result.put("result", GameTool.getInstance().getClicker().isRecording());
                    break;
                case "enterRecordEdit": // enterRecordEdit()
                    GameTool.getInstance().getClicker().enterRecordMode(true);
                    break;
                case "enterRecordExecute": // enterRecordExecute({"schemeId":1, "edit":true, "eventParams":{}})
                    if (args != null) {
                        // The edit flag is passed through unchanged here, whereas
                        // enterClickExecute below receives its negation as the preview flag.
                        GameTool.getInstance().getClicker().enterRecordPlayback(args.optInt("schemeId"), args.optBoolean("edit"), args.optString("eventParams"));
                    }
                    break;
                case "clickerStatus": // clickerStatus()
                    result.put("result", GameTool.getInstance().getClicker().getRecordStatus());
                    break;
                case "getClickerScheme": // getClickerScheme()
                    result.put("result", GameTool.getInstance().getClicker().getSchemeString());
                    // "execute" carries the controller's edit field, which holds the inverse of
                    // the request's edit flag after a saved scheme was entered.
                    result.put("execute", GameTool.getInstance().getClicker().isEdit());
                    result.put("capture", ScreenshotManager.hasCapture());
                    break;
                case "saveScheme": // saveScheme({"scheme":"...", "update": "Bool"})
                    // A null args makes the controller return early, so no callback fires for that
                    // request.
                    GameTool.getInstance().getClicker().saveScheme(args, callbacks, mCallback);
                    break;
                case "saveGlobalConfig": // saveGlobalConfig({...})
                    GameTool.getInstance().getClicker().saveGlobalConfig(args, callbacks, mCallback);
                    break;
                case "exitClicker": // exitClicker({"exit":true, "type":1})
                    if (args != null) {
                        // The page never requests a saving exit, so resetAll is not run on this
                        // path. With no args the exit is non-manual with type 0, which the
                        // controller ignores when no scheme is loaded.
                        GameTool.getInstance().getClicker().exitClickerMode(args.optBoolean("exit"), false, args.optInt("type"));
                    } else {
                        GameTool.getInstance().getClicker().exitClickerMode(false, false, 0);
                    }
                    break;
                case "enterClickEdit": // enterClickEdit()
                    GameTool.getInstance().getClicker().enterClickMode(true);
                    break;
                case "enterClickExecute": // enterClickExecute({"schemeId":1, "edit":true, "eventParams":""})
                    if (args != null) {
                        // The request's edit flag is inverted into the preview parameter. showMask
                        // is always true here, so enterClickExecute never reports eventParams on
                        // this path.
                        GameTool.getInstance().getClicker().enterClickExecute(args.optInt("schemeId"), !args.optBoolean("edit"), true, args.optString("eventParams"));
                    }
                    break;
                case "isModifyClicker": // isModifyClicker()
                    result.put("result", GameTool.getInstance().getClicker().isModified());
                    break;
                case "pauseClicker": // pauseClicker()
                    GameTool.getInstance().getClicker().stopPreview(activity);
                    break;
                case "deleteScheme": // deleteScheme({"schemeId": 1})
                    if (args != null) {
                        // Without args nothing is deleted and no callback is invoked.
                        GameTool.getInstance().getClicker().deleteScheme(args.optInt("schemeId"), callbacks, mCallback);
                    }
                    break;
                case "getClickerConfig": // getClickerConfig({"refresh": "Bool"})
                    // With "refresh" true the config is fetched from the server; otherwise the
                    // stored config is returned through onSuccess.
                    GameTool.getInstance().getClicker().getClickerConfig(args, callbacks, mCallback);
                    break;
                case "screenCapture": // screenCapture({"pathName": "file/path"})
                    // Missing args gives an empty path rather than null.
                    String pathName = args != null ? args.optString("pathName") : "";
                    GameTool.getInstance().getClicker().captureScreenshot(activity, callbacks, pathName, mCallback);
                    break;
                case "exitCapture": // exitCapture()
                    GameTool.getInstance().getClicker().clearScreenshot();
                    break;
                case "enterPreview": // enterPreview({"scheme": "{json scheme}", "modify": "Bool"})
                    // enterPreview does nothing when args is null or no token is available.
                    GameTool.getInstance().getClicker().enterPreview(args);
                    break;
                default:
                    AlLog.v("[GT] method '%s' not support", name());
                    break;
            }
        } catch (JSONException e) {
            AlLog.e(e, "[GT] method '%s' not support", name());
        }
        String string = result.toString();
        AlLog.v("[GT-%s] end invoke method: %s", implVerFlag, string);
        return string;
    }

    /**
     * 不开放给游戏调用
     */
    public void invokeCallBack(String methodName, Object ... args) {
        // Wraps the varargs as {"methodName": name, "args": [...]}, with an empty array when args
        // is null, and hands it to the same callback the async handlers use. Any exception,
        // including one thrown by onResult, is discarded.
        try {
            JSONObject result = new JSONObject();
            result.put("methodName", methodName);
            JSONArray jsArr = new JSONArray();
            if (args != null) {
                for (Object arg : args) {
                    jsArr.put(arg);
                }
            }
            result.put("args", jsArr);
            mCallback.onResult(result);
        } catch (Exception ignored) {

        }
    }

}
