/*
 * Requests the buy-button content for the account selector. It posts the common request params
 * with type set to 1 to the account-trade endpoint, and the listener receives a parsed
 * BuyBtnResponse.
 */
package com.mivaria.operate.account.accountslector;

import com.mivaria.operate.provider.ApiProvider;
import com.mivaria.operate.provider.OperateProvider;
import com.mivaria.operate.support.AlListener;
import com.mivaria.operate.support.network.Request;

import java.util.Map;

/**
 * @Title: BuyBtnModel
 * @Package com.mivaria.operate.account.accountslector
 */
class BuyBtnModel {

    public static final String buyButtonUrl = ApiProvider.baseUrl + "game-clientAccountTradePort";

    public void requestBuyButton(AlListener<BuyBtnResponse> l) {
        final Map<String, String> params = OperateProvider.getInstance().getCommonParams();
        // Adds type to the map returned by getCommonParams before it is posted as the body.
        params.put("type", "1");
        Request.post()
                .api(buyButtonUrl)
                .body(params)
                .execute(BuyBtnResponse.class, l);

    }
}
