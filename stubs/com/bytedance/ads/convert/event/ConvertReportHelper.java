package com.bytedance.ads.convert.event;

import com.bytedance.ads.convert.BDConvert;

import java.util.UUID;

/**
 * Stand-in for the ByteDance convert SDK's event helper: records each event in BDConvert.CALLS
 * and confirms it as sent through the lifecycle callback.
 */
public class ConvertReportHelper {

    public static void onEventRegister(String method, boolean success) {
        send("register", "register " + method + " " + success);
    }

    public static void onEventPurchase(String type, String name, String id, int num, String channel,
                                       String currency, boolean success, int amount) {
        send("purchase", "purchase " + type + " " + name + " " + id + " " + num + " " + channel + " "
            + currency + " " + success + " " + amount);
    }

    private static void send(String event, String call) {
        BDConvert.record(call);
        if (BDConvert.INSTANCE.config != null && BDConvert.INSTANCE.config.lifecycleCallback != null) {
            // Every event is reported sent with a random request id; nothing is transmitted and no
            // failure callback fires.
            BDConvert.INSTANCE.config.lifecycleCallback.onEventSendSuccess(event, UUID.randomUUID().toString());
        }
    }
}
