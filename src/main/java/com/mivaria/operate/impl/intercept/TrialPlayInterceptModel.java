/*
 * Holds the play-end popup response. parse copies each snake_case key of the JSON object into a
 * public field, and isSuccess builds a JSONLint chain on the code and result keys. The controller
 * reads type, time and sdkPlayEndTime to choose and time a dialog; the remaining fields are passed
 * to the dialogs it creates.
 */
package com.mivaria.operate.impl.intercept;

import com.mivaria.operate.support.network.ResponseModel;
import com.mivaria.operate.support.network.toolbox.JSONLint;

import org.json.JSONObject;

/**
 * 试玩拦截弹窗数据模型
 *
 */
public class TrialPlayInterceptModel implements ResponseModel {

    public String type;
    public String avatar;
    public String nick;
    public String serverName;
    public String accountMoney;
    public String rechargedMoney;
    public String status;
    public String buyAccountMoney;
    public String needBuyAccountMoney;
    public String recoveryText;
    public String toast;
    public JSONObject btnEnter;

    /**
     * The controller subtracts time from sdkPlayEndTime and compares the gap with
     * REMIND_THRESHOLD.
     */
    public long time;
    public long sdkPlayEndTime;

    public String getAvatar() { return avatar; } //角色头像
    public String getBuyAccountMoney() { return buyAccountMoney; } //购买输入值
    public long getSdkPlayEndTime() { return sdkPlayEndTime; } //结束时间
    public JSONObject getBtnEnter() { return btnEnter; } //确认按钮信息
    public String getAccountMoney() { return accountMoney; } //剩余游戏币
    public String getNeedBuyAccountMoney() { return needBuyAccountMoney; } //需求游戏币
    public String getNick() { return nick; } //用户昵称
    public String getRechargedMoney() { return rechargedMoney; } //已充值游戏币
    public String getRecoveryText() { return recoveryText; } //提示文案
    public String getServerName() { return serverName; } //服务器名
    public long getTime() { return time; } //当前服务器时间
    public String getStatus () { return status; } //状态
    public String getToast () { return toast; } //提示文案
    public String getType() { return type; } //弹窗类型

    @Override
    public void parse(JSONObject json) {
        // optString returns an empty string and optLong returns 0 for a missing key, so no field
        // except btnEnter is ever null after parse.
        type = json.optString("type");
        time = json.optLong("time");
        avatar = json.optString("avatar");
        nick = json.optString("nick");
        serverName = json.optString("server_name");
        accountMoney = json.optString("account_money");
        rechargedMoney = json.optString("recharged_money");
        status = json.optString("status");
        buyAccountMoney = json.optString("buy_account_money");
        needBuyAccountMoney = json.optString("need_buy_account_money");
        recoveryText = json.optString("recovery_text");
        toast = json.optString("toast");
        sdkPlayEndTime = json.optLong("sdk_play_end_time");
        // optJSONObject returns null when btn_enter is missing or not an object, so callers of
        // getBtnEnter must handle null.
        btnEnter = json.optJSONObject("btn_enter");
    }

    @Override
    public boolean isSuccess(int code, JSONObject json) {
        // The chain checks the code key against 0 and the result key for emptiness.
        return new JSONLint().same(0, "code").notEmpty("result").on(json);
    }
}
