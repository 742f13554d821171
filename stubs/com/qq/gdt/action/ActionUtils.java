package com.qq.gdt.action;

/** Stand-in for the Tencent GDT action SDK's events; records them in GDTAction.CALLS. */
public class ActionUtils {

    /**
     * Only records; the real SDK reports these events to Tencent's ad platform.
     */
    public static void onRegister(String method, boolean success) {
        GDTAction.record("register " + method + " " + success);
    }

    public static void onLogin(String method, boolean success) {
        GDTAction.record("login " + method + " " + success);
    }

    public static void onPurchase(String type, String name, String id, int num, String channel,
                                  String currency, int value, boolean success) {
        GDTAction.record("purchase " + type + " " + name + " " + id + " " + num + " " + channel + " "
            + currency + " " + value + " " + success);
    }
}
