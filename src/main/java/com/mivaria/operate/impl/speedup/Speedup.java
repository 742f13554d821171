/*
 * Takes speed-up requests from the game and the bridge and checks them against the loaded tool
 * configuration and the ABI. It then drives SpeedupNative and records rate, running and minimal
 * mode in the configuration's SpeedupState. Each bridge call ends in answer(), which names the
 * page's onSuccess or onFail callback. With no configuration loaded, start and rate changes fail,
 * while stopSpeedup still stops the engine.
 */
package com.mivaria.operate.impl.speedup;

import android.app.Activity;
import android.content.Context;

import com.mivaria.operate.api.IOperate;
import com.mivaria.operate.impl.GameTool;
import com.mivaria.operate.impl.provider.GameToolConf;
import com.mivaria.operate.impl.report.ImplEventId;
import com.mivaria.operate.support.AlLog;

import org.json.JSONObject;

/**
 * Speed-up mode: runs the native engine at a rate. The state lives in {@link GameToolConf#speedup};
 * the game's page is answered through the bridge's callbacks.
 */
public class Speedup {

    /**
     * Read each time, so a reload or a failed load is seen at once.
     */
    private static GameToolConf conf() {
        return GameTool.getInstance().getProvider().getConfig();
    }

    /** The engine does not run on x86 ABIs. */
    public boolean isAvailable(Context context) {
        return GameTool.getInstance().isNonX86Abi();
    }

    /** Starts speed-up as the game starts (autoStart); the trigger attribute says why. */
    public void start(Activity activity) {
        AlLog.v("[Speedup] start, trigger: %s", ImplEventId.EventAttribute.trigger);
        // With no callbacks, the result reaches no page.
        startSpeedup(activity, null, null, null);
    }

    /** Opens speed-up mode at the current rate (autoOpen). */
    public void open(Activity activity, JSONObject callbacks, IOperate.Callback callback) {
        startSpeedup(activity, callbacks, null, callback);
    }

    /** Runs the engine, at args.rate when given; fails where the configuration or the ABI rules it out. */
    public void startSpeedup(Activity activity, JSONObject callbacks, JSONObject args, IOperate.Callback callback) {
        GameToolConf conf = conf();
        // Fails without touching the engine or the stored state.
        if (conf == null || !conf.speedupConfig.enabled || !isAvailable(activity)) {
            answer(callbacks, callback, false);
            return;
        }
        double rate = rateOf(args);
        // NaN when args is null or has no rate, and NaN > 0 is false, so the stored rate is kept;
        // for example, args {rate: 2} sets 2, while no args keep 1.
        if (rate > 0) {
            conf.speedup.rate = rate;
        }
        SpeedupNative.start(conf.speedup.rate);
        conf.speedup.running = true;
        answer(callbacks, callback, true);
    }

    public void stopSpeedup(Activity activity, JSONObject callbacks, IOperate.Callback callback) {
        // Runs even without a configuration, so the engine can always be stopped.
        SpeedupNative.stop();
        if (conf() != null) {
            conf().speedup.running = false;
        }
        answer(callbacks, callback, true);
    }

    /**
     * Sets args.rate, which must be above 0, once a configuration has loaded; a running engine
     * takes it at once.
     */
    public void setSpeedupRate(Activity activity, JSONObject callbacks, JSONObject args, IOperate.Callback callback) {
        double rate = rateOf(args);
        // !(rate > 0) also rejects NaN, which a plain rate <= 0 test would let through.
        if (!(rate > 0) || conf() == null) {
            answer(callbacks, callback, false);
            return;
        }
        conf().speedup.rate = rate;
        SpeedupNative.setRate(rate);
        answer(callbacks, callback, true);
    }

    public void enterMinimalMode(Activity activity, JSONObject callbacks, IOperate.Callback callback) {
        setMinimalMode(true, callbacks, callback);
    }

    public void exitMinimalMode(Activity activity, JSONObject callbacks, IOperate.Callback callback) {
        setMinimalMode(false, callbacks, callback);
    }

    /** Fails where no configuration has loaded to keep the mode in. */
    private static void setMinimalMode(boolean minimalMode, JSONObject callbacks, IOperate.Callback callback) {
        GameToolConf conf = conf();
        if (conf != null) {
            conf.speedup.minimalMode = minimalMode;
        }
        answer(callbacks, callback, conf != null);
    }

    /** Stops the engine and leaves minimal mode when the game tool is destroyed. */
    public void release(Activity activity) {
        if (conf() != null) {
            stopSpeedup(activity, null, null);
            // The stored rate is left in place, so a later start runs at it.
            conf().speedup.minimalMode = false;
        }
    }

    private static double rateOf(JSONObject args) {
        // NaN marks no rate; callers test it with > 0.
        return args == null ? Double.NaN : args.optDouble("rate");
    }

    /** Answers the page as {"methodName": onSuccess|onFail, "args": []} through the bridge. */
    private static void answer(JSONObject callbacks, IOperate.Callback callback, boolean ok) {
        // Both callbacks and callback must be non-null, though only the callbacks object names the
        // method; calls from start and release answer nobody.
        if (callbacks != null && callback != null) {
            GameTool.getInstance().getOperateImpl().invokeCallBack(callbacks.optString(ok ? "onSuccess" : "onFail"));
        }
    }
}
