/*
 * Wraps the TurboAgent SDK. init builds a TurboConfig from semConfig's ksAppId and ksAppName, and
 * reportRegister reports register only on first start. reportPurchase passes paid orders to
 * TurboAgent.onPay and tracks every call. All three return at once when isDisabled finds no
 * config, no semConfig or ksEnabled false.
 */
package com.mivaria.operate.report.dist;

import com.kwai.monitor.log.TurboAgent;
import com.kwai.monitor.log.TurboConfig;
import com.mivaria.operate.provider.ConfigModel;
import com.mivaria.operate.provider.OperateProvider;
import com.mivaria.operate.recharge.order.OrderModel;
import com.mivaria.operate.support.AlContext;
import com.mivaria.operate.support.AlLog;
import com.mivaria.operate.support.track.Tracker;

public class KSReporter {

    public static boolean isDisabled() {
        ConfigModel config = OperateProvider.getInstance().getConfig();
        return config == null || config.semConfig == null || !config.semConfig.ksEnabled;
    }


    public static void init() {
        if (isDisabled()) {
            return;
        }

        AlLog.v("[KS-CONVERTOR] ##### Init with AppId: %s, AppName: %s",
                OperateProvider.getInstance().getConfig().semConfig.ksAppId,
                OperateProvider.getInstance().getConfig().semConfig.ksAppName);
        // Debug output is always enabled here, while BDReporter follows AlLog.debuggable().
        TurboAgent.init(
                TurboConfig.TurboConfigBuilder.create(AlContext.appContext())
                        .setAppId(OperateProvider.getInstance().getConfig().semConfig.ksAppId)
                        .setAppName(OperateProvider.getInstance().getConfig().semConfig.ksAppName)
                        .setEnableDebug(true)
                        .build()
        );

        Tracker.make("mailiang_active")
                .put("additional_information", "快手")
                .commit();
    }

    /**
     * This SDK gets no login event, so a start that is not the first sends nothing.
     */
    public static void reportRegister(boolean isFirstStart) {
        if (isDisabled()) {
            return;
        }

        if (isFirstStart) {
            AlLog.v("[KS-CONVERTOR] ####### onEventRegister");
            TurboAgent.onRegister();
        }
    }

    public static void reportPurchase(OrderModel order, int result, double payDouble) {
        if (isDisabled()) {
            return;
        }
        AlLog.v("[KS-CONVERTOR] ####### onPurchase, totalMoneyFloat: " + payDouble);
        // onPay gets the double amount unconverted, unlike the fen value given to GDT. It has no
        // success flag, so only a paid order (result 0) reaches it.
        if (result == 0) {
            TurboAgent.onPay(payDouble);
        }

        // Tracked for every result, with result false for failed payments, so track events can
        // outnumber onPay calls.
        Tracker.make("mailiang_recharge")
                .put("total_money", payDouble)
                .put("result", result == 0)
                .put("pay_method", order.payMethod())
                .put("additional_information", "快手")
                .put("additional_information_2", order.payId())
                .commit();
    }
}
