/*
 * Bridges the app's login and recharge flow to the BDConvert SDK. initSdk configures and starts
 * the SDK, reportRegister and reportPurchase send events through ConvertReportHelper, and
 * fetchTtOaId reads an OAID through SDK classes on a worker thread. The static currentOrder links
 * the purchase call to the SDK's asynchronous lifecycle callback: reportPurchase stores the order,
 * and onEventSendSuccess for the "purchase" event passes it to ChannelReport and clears it.
 * initSdk, reportRegister and reportPurchase return at once while isSemDisabled is true.
 */
package com.mivaria.operate.report.dist;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.bytedance.ads.convert.BDConvert;
import com.bytedance.ads.convert.callback.BDConvertLifecycleCallback;
import com.bytedance.ads.convert.config.BDConvertConfig;
import com.bytedance.ads.convert.event.ConvertReportHelper;
import com.bytedance.ads.convert.flat.k.a;
import com.bytedance.ads.convert.flat.k.b;
import com.bytedance.ads.convert.flat.k.d;
import com.mivaria.operate.provider.ConfigModel;
import com.mivaria.operate.provider.OperateProvider;
import com.mivaria.operate.recharge.order.OrderModel;
import com.mivaria.operate.report.ChannelReport;
import com.mivaria.operate.support.AlContext;
import com.mivaria.operate.support.AlListener;
import com.mivaria.operate.support.AlLog;
import com.mivaria.operate.support.AlResult;
import com.mivaria.operate.support.track.Tracker;

import java.util.concurrent.TimeUnit;

public class BDReporter {

    /**
     * Longest wait, in milliseconds, on the OAID result inside fetchTtOaId.
     */
    public static final int TIMEOUT_MS = 3000;
    /**
     * Event name the lifecycle callback compares against; only a successful send of this event
     * forwards currentOrder to ChannelReport.
     */
    public static final String PURCHASE_EVENT = "purchase";

    /**
     * Order whose purchase event is in flight; volatile so a write from the reporting call is seen
     * by the SDK callbacks on whatever thread they run.
     */
    public static volatile OrderModel currentOrder;

    public static OrderModel getCurrentOrder() {
        return currentOrder;
    }

    /**
     * True when no config is loaded, it has no semConfig, or bdEnabled is false, so a missing
     * config counts as disabled instead of throwing.
     */
    public static boolean isSemDisabled() {
        ConfigModel config = OperateProvider.getInstance().getConfig();
        return config == null || config.semConfig == null || !config.semConfig.bdEnabled;
    }

    /**
     * Returns the stored value, so a caller can assign and use it in one expression.
     */
    public static OrderModel setCurrentOrder(OrderModel order) {
        return currentOrder = order;
    }

    /**
     * Runs on a new thread because the wait below blocks for up to TIMEOUT_MS, and hands listener
     * one AlResult through the main handler: AlResult.OK with the OAID, or code 3 with a message.
     */
    public static void fetchTtOaId(
        final Context context,
        final AlListener<String> listener
    ) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                b task = new b(new b.a(context));

                try {
                    // Submits only if compareAndSet moves e from false to true, so a second pass
                    // over the same task would not submit again.
                    if (task.e.compareAndSet(false, true)) {
                        task.f = com.bytedance.ads.convert.flat.o.a.b.b().submit(new a(task));
                    }
                    // Fails with code 3 when g is already set or nothing was submitted, since
                    // there is then no result to wait on.
                    if (task.g != null || task.f == null) {
                        postResult(new AlResult<String>(3, false, "bdOaId:fail to get tt oaId"));
                        return;
                    }

                    // Blocks this worker thread for at most TIMEOUT_MS (3000 ms); anything thrown
                    // here is reported by the catch below.
                    d oaIdResult = task.f.get(TIMEOUT_MS, TimeUnit.MILLISECONDS);

                    AlLog.v("[BD-CONVERTOR] BD-SDK oaId: %s", oaIdResult == null ? "" : oaIdResult.a);
                    // A null result and an empty a both count as failure, so a success result
                    // always carries a non-empty OAID.
                    if (oaIdResult == null || TextUtils.isEmpty(oaIdResult.a)) {
                        postResult(new AlResult<String>(3, false, "bdOaId:fail to get tt oaId"));
                    } else {
                        postResult(new AlResult<>(AlResult.OK, oaIdResult.a));
                    }
                } catch (Throwable t) {
                    // Cancels the pending work and, when g exists, copies the error message into
                    // its h field before reporting failure.
                    if (task.f != null) task.f.cancel(true);
                    if (task.g != null) task.g.h = t.getMessage();

                    AlLog.v("[BD-CONVERTOR] get tt oaId error: %s", t.getMessage());
                    postResult(new AlResult<String>(3, false, "bdOaId:" + t.getMessage()));
                }
            }

            // Posts to AlContext.mainHandler so listener.onFinished runs there whichever branch
            // produced the result.
            private void postResult(final AlResult<String> result) {
                AlContext.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFinished(result);
                    }
                });
            }
        }).start();
    }

    /**
     * Builds a BDConvertConfig from semConfig, initialises the SDK with the application context
     * and the activity, then logs a mailiang_active track event. With ttOaIdEnabled the SDK
     * collects the OAID itself; otherwise its own collection is off and a callback supplies the
     * OAID from deviceInfo. The Android ID always comes from deviceInfo.
     */
    public static void initSdk(Activity activity) {
        if (isSemDisabled()) {
            return;
        }

        // Not null here, because isSemDisabled just returned false after checking config and
        // semConfig.
        ConfigModel.SemConfig semConfig = OperateProvider.getInstance().getConfig().semConfig;
        AlLog.v("[BD-CONVERTOR] ####### init BD sdk with config: %s(ttOAIDEnabled)", semConfig.ttOaIdEnabled);

        final BDConvertConfig config = new BDConvertConfig();
        config.setAutoSendLaunchEvent(true);
        config.setEnableLog(AlLog.debuggable());
        config.setPlaySessionEnable(true);
        if (semConfig.ttOaIdEnabled) {
            config.setEnableOAID(true);
        } else {
            // The lambda reads deviceInfo when the SDK calls it, not when the config is built, so
            // a later-arriving OAID is still picked up.
            config.setCustomOaidCallback(() -> {
                String oaId = OperateProvider.getInstance().deviceInfo().oaId();
                AlLog.v("[BD-CONVERTOR] set custom oaid for BD sdk: %s", oaId);
                return oaId;
            });
            config.setEnableOAID(false);
        }

        config.setCustomAndroidIDCallback(() -> OperateProvider.getInstance().deviceInfo().androidId());

        config.setLifecycleCallback(new BDConvertLifecycleCallback() {
            @Override
            public void onInitSuccess() {
                AlLog.v("[BD-CONVERTOR] init success");
            }

            @Override
            public void onInitFailure(int reason, Throwable throwable) {
                AlLog.v("[BD-CONVERTOR] init failure, reason: %d, cause: %s", reason, throwable);
                // A failed init drops any pending order so it is not forwarded to ChannelReport.
                setCurrentOrder(null);
            }

            @Override
            public void onEventSendSuccess(String event, String reqId) {
                AlLog.v("[BD-CONVERTOR] event send success, event: %s, requestId: %s", event, reqId);
                // Forwards whatever order reportPurchase stored, then clears it so the next
                // purchase starts from an empty slot.
                if (PURCHASE_EVENT.equals(event)) {
                    ChannelReport.report(getCurrentOrder());
                    setCurrentOrder(null);
                }
            }

            @Override
            public void onEventSendFailure(String event, int reason, String reqId, Throwable throwable) {
                AlLog.v("[BD-CONVERTOR] event send failure, event: %s, reason: %d, requestId: %s, cause: %s",
                    event, reason, reqId, throwable);
            }

            @Override
            public void onOtherError(int reason, Throwable throwable) {
                AlLog.v("[BD-CONVERTOR] other error, reason: %d, cause: %s", reason, throwable);
            }
        });
        BDConvert.INSTANCE.init(activity.getApplicationContext(), config, activity);

        Tracker.make("mailiang_active")
                .put("additional_information", "头条")
                .commit();
    }

    /**
     * Sends the register event only on first start; later starts send nothing to this SDK, while
     * GDTReporter also logs a login each time.
     */
    public static void reportRegister(boolean firstStart) {
        if (isSemDisabled()) {
            return;
        }

        if (firstStart) {
            AlLog.v("[BD-CONVERTOR] ####### onEventRegister");
            ConvertReportHelper.onEventRegister("phone", true);
        }
    }

    /**
     * The amount is sent in the unit the caller passes (DistReporter passes totalMoney, not the
     * fen value), with currency "¥", quantity 1 and success meaning result == 0.
     */
    public static void reportPurchase(OrderModel order, int result, String payId, int totalMoney) {
        if (isSemDisabled()) {
            return;
        }
        AlLog.v("[BD-CONVERTOR] ####### onPurchase, totalMoney: " + totalMoney);
        // Result 0 keeps the order for onEventSendSuccess; any other result clears the slot before
        // the event is sent, so an older order cannot be forwarded for this event.
        if (result == 0) {
            setCurrentOrder(order);
        } else {
            setCurrentOrder(null);
        }
        ConvertReportHelper.onEventPurchase(
                "game_item",
                order.commodity(),
                "",
                1,
                payId,
                "¥",
                result == 0,
                totalMoney
        );


        // Track event mirrors the SDK call with the same totalMoney and success flag, tagged with
        // the channel label and the order's payId.
        Tracker.make("mailiang_recharge")
                .put("total_money", totalMoney)
                .put("result", result == 0)
                .put("pay_method", order.payMethod())
                .put("additional_information", "头条")
                .put("additional_information_2", order.payId())
                .commit();
    }

}
