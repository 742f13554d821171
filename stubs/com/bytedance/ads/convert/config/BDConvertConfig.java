package com.bytedance.ads.convert.config;

import com.bytedance.ads.convert.callback.BDConvertLifecycleCallback;

/** Stand-in for the ByteDance convert SDK's configuration; keeps what it is set to. */
public class BDConvertConfig {

    public interface IdCallback {
        String get();
    }

    public boolean autoSendLaunchEvent, enableLog, playSessionEnable, enableOAID;
    public IdCallback oaidCallback, androidIdCallback;
    public BDConvertLifecycleCallback lifecycleCallback;

    public void setAutoSendLaunchEvent(boolean b) {
        autoSendLaunchEvent = b;
    }

    public void setEnableLog(boolean b) {
        enableLog = b;
    }

    public void setPlaySessionEnable(boolean b) {
        playSessionEnable = b;
    }

    public void setEnableOAID(boolean b) {
        enableOAID = b;
    }

    public void setCustomOaidCallback(IdCallback c) {
        oaidCallback = c;
    }

    public void setCustomAndroidIDCallback(IdCallback c) {
        androidIdCallback = c;
    }

    public void setLifecycleCallback(BDConvertLifecycleCallback c) {
        lifecycleCallback = c;
    }
}
