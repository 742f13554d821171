/*
 * Sends one order to the sem-orderReport API as a POST body of its fields plus the common
 * parameters, and only logs the outcome.
 */
package com.mivaria.operate.report;

import com.mivaria.operate.provider.ApiProvider;
import com.mivaria.operate.provider.OperateProvider;
import com.mivaria.operate.recharge.order.OrderModel;
import com.mivaria.operate.support.AlLog;
import com.mivaria.operate.support.network.Request;

/**
 * Posts an order to the server once the ad channel confirmed its purchase event.
 */
public class ChannelReport {

    public static void report(final OrderModel order) {
        if (order == null) {
            return;
        }
        // A null order sends nothing. The amount goes as String.valueOf of the double, e.g. 6.0
        // becomes "6.0"; the order object is left unchanged whatever the result.
        Request.post()
                .api(ApiProvider.url("sem-orderReport"))
                .body("pay_id", order.payId())
                .body("commodity", order.commodity())
                .body("pay_method", order.payMethod())
                .body("total_money", String.valueOf(order.totalMoneyFloat()))
                .body(OperateProvider.getInstance().getCommonParams())
                .execute(result -> AlLog.v("[CHANNEL-REPORT] order %s reported: %s", order.payId(), result.success()));
    }
}
