/*
 * Plain holder for the recall privilege dialog's fields. fromJson fills it from the "data" object
 * of a message JSON. If that object is absent, the model keeps Java defaults: zero numbers and
 * null strings.
 */
package com.mivaria.operate.impl.message.recall;

import org.json.JSONObject;

class RecallDataModel {

    public long endTime;
    public String nextRechargeMoney; //下次充值享受昂贵度
    public String rebate; //领取多少昂贵度
    public int type; //礼包类型 1召回 2限时
    public long curTime;
    public int notGetNum; //未箱号昂贵度个数

    /**
     * Each call returns a fresh model, and keys missing inside "data" fall back to optLong,
     * optString and optInt defaults.
     */
    public static RecallDataModel fromJson(JSONObject json) {
        RecallDataModel model = new RecallDataModel();
        JSONObject data = json.optJSONObject("data");
        if (data != null) {
            model.endTime = data.optLong("endTime");
            model.curTime = data.optLong("curTime");
            model.nextRechargeMoney = data.optString("next_recharge_money");
            model.rebate = data.optString("rebate");
            model.type = data.optInt("type");
            model.notGetNum = data.optInt("not_get_num");
        }
        return model;
    }
}
