/*
 * Response model for the recall banner request. isSuccess uses JSONLint to require code 0 and a
 * non-empty "result". parse reads next_time from the top level and the banner fields from the
 * nested "data" object, and records in hasData whether that object existed.
 */
package com.mivaria.operate.impl.message.recall;

import com.mivaria.operate.support.network.ResponseModel;
import com.mivaria.operate.support.network.toolbox.JSONLint;

import org.json.JSONObject;

/**
 * 召回用户横幅
 */
public class RecallBannerModel implements ResponseModel {

    public boolean hasData;
    public long endTime;
    public long curTime;
    public String nextRechargeMoney, rebate; //下次充值享受昂贵度, 领取多少昂贵度
    public int type; //礼包类型 1召回 2限时
    public int notGetNum; //未箱号昂贵度个数
    public long nextTime; //下次拉接口的时间

    @Override
    public boolean isSuccess(int statusCode, JSONObject json) {
        return new JSONLint().same(0, "code")
                .notEmpty("result")
                .on(json);
    }

    @Override
    public void parse(JSONObject json) {
        // Read even when "data" is absent; optLong yields 0 if the key is missing.
        nextTime = json.optLong("next_time");
        JSONObject data = json.optJSONObject("data");
        if (data != null) {
            hasData = true;
            endTime = data.optLong("endTime");
            curTime = data.optLong("curTime");
            nextRechargeMoney = data.optString("next_recharge_money");
            rebate = data.optString("rebate");
            type = data.optInt("type");
            notGetNum = data.optInt("not_get_num");
        } else {
            // Only the flag is cleared, so the other fields keep whatever values they held before.
            hasData = false;
        }
    }
}
