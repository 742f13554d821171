package com.qq.gdt.action;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Tencent GDT action SDK (com.qq.gdt.action): keeps what it is told in CALLS.
 */
public class GDTAction {

    public static final List<String> CALLS = new ArrayList<>();

    public static void init(Context context, String appId, String secret) {
        // context and secret go unused here; only appId is recorded.
        record("init " + appId);
    }

    public static void start() {
        record("start");
    }

    public static void logAction(String action) {
        record("logAction " + action);
    }

    static void record(String call) {
        Log.i("GDTAction", call);
        CALLS.add(call);
    }
}
