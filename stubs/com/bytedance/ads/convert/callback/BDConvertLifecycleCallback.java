package com.bytedance.ads.convert.callback;

/** Stand-in for the ByteDance convert SDK's lifecycle callback. */
public interface BDConvertLifecycleCallback {
    void onInitSuccess();

    void onInitFailure(int reason, Throwable throwable);

    void onEventSendSuccess(String event, String reqId);

    void onEventSendFailure(String event, int reason, String reqId, Throwable throwable);

    void onOtherError(int reason, Throwable throwable);
}
