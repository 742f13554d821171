/*
 * Coordinates the three conversion reporters, GDT, BD and KS, from one entry point.
 * loadSemConfigAndInit posts a vid log, then fetches sem-config, and unless the server answers
 * with the switch off it calls initSdks. initSdks waits for an OAID if none is known yet,
 * initialises each reporter in turn and sets initialized. reportLogin and reportPurchase do
 * nothing until initialized is true, then fan the event out to all three reporters, and each
 * reporter applies its own enabled check.
 */
package com.mivaria.operate.report.dist;

import android.app.Activity;
import android.text.TextUtils;

import com.mivaria.operate.api.TheeOperate;
import com.mivaria.operate.provider.ApiProvider;
import com.mivaria.operate.provider.OperateProvider;
import com.mivaria.operate.recharge.order.OrderModel;
import com.mivaria.operate.support.AlContext;
import com.mivaria.operate.support.AlLog;
import com.mivaria.operate.support.network.Request;
import com.mivaria.operate.support.network.ResponseModel;
import com.mivaria.operate.support.persist.SdkPreference;

import org.json.JSONObject;

public class DistReporter {

    public static final String TAG = "[DIST-CONVERTOR]";

    /**
     * Delay used when the OAID is still empty; nothing checks again after it, so the work runs
     * whether or not an OAID has arrived.
     */
    public static final int OAID_WAIT_MS = 5000;
    /**
     * Extra delay used only by reportLogin: 5000 + 800 = 5800 ms, so its delayed report is posted
     * later than the 5000 ms init delay.
     */
    public static final int RETRY_DELAY_MS = 800;
    /**
     * SdkPreference key that reads as true when absent and is set to false after the first login
     * report runs, so register events go out only while it is still true.
     */
    public static final String FIRST_START_KEY = "KEY_FIRST_START";

    /**
     * Set only after all three init calls return without throwing; if one throws it stays false,
     * and later login and purchase reports are skipped.
     */
    public static volatile boolean initialized;

    /**
     * Sends game_id, vid, channel_id and the common params to sem-recordVidLog, and runs callback
     * from the response handler without looking at the result.
     */
    public static void reportVidLog(final Runnable callback) {
        String gameId = TheeOperate.getOptions().getGameId();
        String vid = OperateProvider.getInstance().deviceInfo().vid();
        String channelId = OperateProvider.getInstance().deviceInfo().channelId();

        AlLog.v("[DIST-CONVERTOR] Reporting dist info, game_id: %s, vid: %s, channel_id: %s", gameId, vid, channelId);
        Request.post()
                .api(ApiProvider.url("sem-recordVidLog"))
                .body("game_id", gameId)
                .body("vid", vid)
                .body("channel_id", channelId)
                .body(OperateProvider.getInstance().getCommonParams())
                .execute(result -> callback.run());
    }

    /**
     * Runs at once when an OAID is known, otherwise posts to the main handler after OAID_WAIT_MS,
     * so the runnable may run on the caller's thread or on the handler.
     */
    public static void runWhenOaIdReady(final Runnable runnable) {
        if (TextUtils.isEmpty(OperateProvider.getInstance().deviceInfo().oaId())) {
            AlLog.v("[DIST-CONVERTOR] OAId empty, delay %dms", OAID_WAIT_MS);
            AlContext.mainHandler.postDelayed(runnable, OAID_WAIT_MS);
        } else {
            runnable.run();
        }
    }

    /**
     * Init order is GDT, BD, KS; a throw is caught and logged, which also stops the reporters
     * after it and leaves initialized false.
     */
    public static void initSdks(final Activity activity) {
        final Runnable runnable = () -> {
            try {
                GDTReporter.init();
                BDReporter.initSdk(activity);
                KSReporter.init();

                initialized = true;
                AlLog.v("[DIST-CONVERTOR] SDK initialized");
            } catch (Exception e) {
                AlLog.e("[DIST-CONVERTOR] initImpl failed", e);
            }
        };
        AlLog.v("[DIST-CONVERTOR] start initImpl, android_id: %s, oaId: %s",
                OperateProvider.getInstance().deviceInfo().androidId(), OperateProvider.getInstance().deviceInfo().oaId());
        runWhenOaIdReady(runnable);
    }

    /**
     * Order of calls is vid log, then sem-config, then initSdks. A failed or empty config response
     * keeps switchOn = true, so the SDKs still initialise; only a successful response whose switch
     * is not 1 blocks init.
     */
    public static void loadSemConfigAndInit(final Activity activity) {
        reportVidLog(new Runnable() {
            @Override
            public void run() {
                Request.post()
                        .api(ApiProvider.url("sem-config"))
                        .body(OperateProvider.getInstance().getCommonParams())
                        .execute(SemConfigModel.class, result -> {
                            boolean switchOn = true;
                            if (!result.success() || result.data() == null) {
                                AlLog.e("[DIST-CONVERTOR] get config failed: %s, fallback to init", result);
                            } else {
                                switchOn = result.data().switchOn;
                                AlLog.v("[DIST-CONVERTOR] config switch: %s", switchOn ? "ON" : "OFF");
                            }
                            if (switchOn) {
                                initSdks(activity);
                            }
                        });
            }
        });
    }

    public static void reportLogin() {
        if (!initialized) {
            AlLog.v("%s not initialized, skip login report",TAG);
            return;
        }

        // Read before any delay, so the runnable reports with the value as it was at call time.
        final boolean firstStart = SdkPreference.get(FIRST_START_KEY, true);
        final Runnable runnable = () -> {
            GDTReporter.reportLogin(firstStart);
            BDReporter.reportRegister(firstStart);
            KSReporter.reportRegister(firstStart);

            // Cleared only after the three reporters have been called, and only when it was true.
            if (firstStart) SdkPreference.set(FIRST_START_KEY, false);
        };

        // Uses OAID_WAIT_MS + RETRY_DELAY_MS instead of runWhenOaIdReady, so a login report
        // delayed here is posted after an init delayed at the same moment.
        if (TextUtils.isEmpty(OperateProvider.getInstance().deviceInfo().oaId())) {
            AlLog.v("[DIST-CONVERTOR] OAId empty, delay %dms to report %s event",
                    OAID_WAIT_MS + RETRY_DELAY_MS, firstStart ? "register + login" : "login");
            AlContext.mainHandler.postDelayed(runnable, OAID_WAIT_MS + RETRY_DELAY_MS);
        } else {
            runnable.run();
        }
    }

    /**
     * Returns early for a null order, an order already reported, an empty payId, an uninitialised
     * state or totalMoney <= 0; otherwise it calls each reporter and marks the order reported so a
     * repeat call does nothing.
     */
    public static void reportPurchase(final OrderModel order, final int payResult) {
        if (null == order) return;

        if (order.reported || TextUtils.isEmpty(order.payId())) {
            return;
        }

        if (!initialized) {
            AlLog.v("[DIST-CONVERTOR] not initialized, skip recharge report");
            return;
        }

        final int totalMoney = order.totalMoney();
        final double totalMoneyFloat = order.totalMoneyFloat();
        // Fen value from the float amount, rounded: 12.34 gives 1234, and 0.1 * 100 =
        // 10.000000000000002 rounds to 10.
        final int totalMoneyFen = (int) Math.round(totalMoneyFloat * 100);

        // Judged on the int totalMoney, not the float, so an order with totalMoney 0 is skipped
        // even if totalMoneyFloat is positive.
        if (totalMoney <= 0) {
            AlLog.v("[DIST-CONVERTOR] invalid amount: %s, skip report", totalMoney);
            return;
        }
        final String payId = toPayChannel(order.payMethod());

        // Units differ per reporter: GDT gets fen, BD the int totalMoney, KS the double
        // totalMoneyFloat.
        GDTReporter.reportPurchase(order, payResult, payId, totalMoneyFen);
        BDReporter.reportPurchase(order, payResult, payId, totalMoney);
        KSReporter.reportPurchase(order, payResult, totalMoneyFloat);
        AlLog.v("%sonEventPurchase, payId: %s, commodity: %s, channelId: %s, success: %s, totalMoneyFloat: %s, totalMoney: %s, totalMoneyFen: %s "
                , TAG, order.payId(), order.commodity(), payId, (payResult == 0), totalMoneyFloat, totalMoney, totalMoneyFen);
        // Set after the reporter calls, so if one of them throws the order stays unreported and a
        // later call tries again.
        order.reported = true;
    }


    /**
     * Maps payMethod codes to a channel name: "77" and "71" give alipay, and everything else,
     * including null or empty, gives wechat.
     */
    public static String toPayChannel(String payMode) {
        if (TextUtils.isEmpty(payMode)) {
            return "wechat";
        }
        if (payMode.equals("77") || payMode.equals("71")) {
            return "alipay";
        }
        return "wechat";
    }

    /**
     * isSuccess requires HTTP 200, a non-null body, code 0 and a result key; parse treats only
     * switch == 1 as on, and a missing switch defaults to 0, meaning off.
     */
    public static class SemConfigModel implements ResponseModel {
        public boolean switchOn;

        @Override
        public boolean isSuccess(int httpCode, JSONObject data) {
            return httpCode == 200 && data != null
                    && data.optInt("code", -1) == 0 && data.has("result");
        }

        @Override
        public void parse(JSONObject data) {
            int switchVal = data.optInt("switch", 0);
            this.switchOn = (switchVal == 1);
            AlLog.v("[DIST-CONVERTOR] SemConfigModel parse: switch=" + switchVal + ", switchOn=" + switchOn);
        }
    }
}
