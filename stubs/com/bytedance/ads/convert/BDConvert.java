package com.bytedance.ads.convert;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.bytedance.ads.convert.config.BDConvertConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the ByteDance convert SDK (com.bytedance.ads.convert): keeps what it is told in
 * CALLS and answers the lifecycle callback as the SDK does, without a server.
 */
public class BDConvert {

    public static final BDConvert INSTANCE = new BDConvert();
    public static final List<String> CALLS = new ArrayList<>();

    public BDConvertConfig config;

    public void init(Context context, BDConvertConfig config, Activity activity) {
        this.config = config;
        String oaId = config.oaidCallback == null ? null : config.oaidCallback.get();
        String androidId = config.androidIdCallback == null ? null : config.androidIdCallback.get();
        record("init oaid=" + config.enableOAID + ":" + oaId + " androidId=" + androidId);
        // Success is reported at once inside init, and onInitFailure is never called, though the
        // callback interface declares it.
        if (config.lifecycleCallback != null) config.lifecycleCallback.onInitSuccess();
    }

    public static void record(String call) {
        Log.i("BDConvert", call);
        CALLS.add(call);
    }
}
