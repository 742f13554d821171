/*
 * Parses the buy-button reply: a success check on code and result, then the text and enter fields
 * that BaseAccountsSelectorDialog uses.
 */
package com.mivaria.operate.account.accountslector;

import com.mivaria.operate.support.network.ResponseModel;
import com.mivaria.operate.support.network.toolbox.JSONLint;

import org.json.JSONObject;

/**
 * @Title: BuyBtnResponse
 * @Package com.mivaria.operate.account.accountslector
 */
class BuyBtnResponse implements ResponseModel {

    public String text;
    public JSONObject enterData;

    public JSONObject getEnterData() {
        return enterData;
    }

    public String getText() {
        return text;
    }

    @Override
    public boolean isSuccess(int statusCode, JSONObject entity) {
        // The response is a success only when code equals 0 and result is not empty.
        return new JSONLint().same(0, "code")
                .notEmpty("result").on(entity);
    }

    @Override
    public void parse(JSONObject entity) {
        // optString yields an empty string for a missing text field, and the dialog treats that as
        // no button.
        text = entity.optString("text");
        enterData = entity.optJSONObject("enter");
    }

}
