/*
 * Wraps the GDT action SDK. init starts it with the app ID and secret from semConfig, logs a track
 * event and sends START_APP. reportLogin sends register on first start plus login on every call,
 * and reportPurchase sends a purchase with the fen amount and tracks it. Each of these returns at
 * once when isDisabled finds no config, no semConfig or gdtEnabled false.
 */
package com.mivaria.operate.report.dist;

import com.qq.gdt.action.ActionUtils;
import com.qq.gdt.action.GDTAction;
import com.mivaria.operate.provider.ConfigModel;
import com.mivaria.operate.provider.OperateProvider;
import com.mivaria.operate.recharge.order.OrderModel;
import com.mivaria.operate.support.AlContext;
import com.mivaria.operate.support.AlLog;
import com.mivaria.operate.support.Res;
import com.mivaria.operate.support.track.Tracker;

public class GDTReporter {

    public static boolean isDisabled() {
        ConfigModel config = OperateProvider.getInstance().getConfig();
        return config == null || config.semConfig == null || !config.semConfig.gdtEnabled;
    }

    public static void init() {
        if (isDisabled()) {
            return;
        }
        // the secret itself is kept out of the log
        AlLog.v("[GDT-CONVERTOR] ##### Init with AppId: %s, Secret: %s",
                OperateProvider.getInstance().getConfig().semConfig.gdtAppId,
                "******");
        GDTAction.init(AlContext.appContext(),
                OperateProvider.getInstance().getConfig().semConfig.gdtAppId,
                OperateProvider.getInstance().getConfig().semConfig.gdtSecret);

        Tracker.make("mailiang_active")
                .put("additional_information", "广点通")
                .commit();

        AlLog.v("[GDT-CONVERTOR] ####### onStart");
        // start and START_APP run on every successful init, not only on first start.
        GDTAction.start();
        GDTAction.logAction("START_APP");
    }

    public static void reportLogin(final boolean isFirstStart) {
        if (isDisabled()) {
            return;
        }

        // Register is sent only on first start, but login follows on every call, so a first start
        // sends both.
        if (isFirstStart) {
            AlLog.v("[GDT-CONVERTOR] ####### onRegister");
            ActionUtils.onRegister("mobile", true);
        }

        AlLog.v("[GDT-CONVERTOR] ####### onLogin");
        ActionUtils.onLogin("mobile", true);
    }

    public static void reportPurchase(OrderModel order, int result, String payId, int totalMoney) {
        if (isDisabled()) {
            return;
        }
        AlLog.v("[GDT-CONVERTOR] ####### onPurchase, totalMoneyFen:" + totalMoney);
        // The pay type string comes from the thee_ope_event_id_gdt_pay_type resource; totalMoney
        // here is in fen, while the track event below records totalMoneyFloat.
        ActionUtils.onPurchase(Res.getString(Res.string("thee_ope_event_id_gdt_pay_type")), order.commodity(), "",
                1, payId, "CNY", totalMoney, result == 0);

        Tracker.make("mailiang_recharge")
                .put("total_money", order.totalMoneyFloat())
                .put("result", result == 0)
                .put("pay_method", order.payMethod())
                .put("additional_information", "广点通")
                .put("additional_information_2", order.payId())
                .commit();
    }
}
