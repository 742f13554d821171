package com.kwai.monitor.log;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Kuaishou turbo SDK (com.kwai.monitor.log): keeps what it is told in CALLS.
 */
public class TurboAgent {

    public static final List<String> CALLS = new ArrayList<>();

    public static void init(TurboConfig config) {
        record("init " + config.appId + " " + config.appName);
    }

    public static void onRegister() {
        record("register");
    }

    public static void onPay(double amount) {
        record("pay " + amount);
    }

    private static void record(String call) {
        Log.i("TurboAgent", call);
        CALLS.add(call);
    }
}
