/*
 * Drives the end-of-trial popup. requestPopup fetches the adult status and then calls
 * showPlayEndPopup, which posts the token and adult flag to the play-end-popup endpoint. It then
 * picks an action from the returned type and the gap between sdkPlayEndTime and time. When that
 * gap is over REMIND_THRESHOLD, startCountdown registers one static observer on the shared time
 * machine, which calls showPlayEndPopup again once the gap shrinks to the threshold, so the server
 * check repeats until a dialog appears. cancelCountdown removes that observer.
 */
package com.mivaria.operate.impl.intercept;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;

import com.mivaria.operate.dll.DLLImplApk;
import com.mivaria.operate.impl.provider.ImplApiProvider;
import com.mivaria.operate.impl.provider.ImplOpeProvider;
import com.mivaria.operate.impl.provider.ImplTimeMachine;
import com.mivaria.operate.support.network.Request;

import java.util.Map;

/**
 * 试玩拦截
 *
 */

public class TrialPlayInterceptController {

    /**
     * Example: sdkPlayEndTime 1000 and time 985 give a gap of 15, which is over 10, so a countdown
     * of 15 starts instead of an immediate dialog.
     */
    public static final int  REMIND_THRESHOLD = 10; //提醒阈值，距倒数结束不超过10秒时拉取弹窗

    /**
     * The single countdown shared by startCountdown and cancelCountdown; startCountdown
     * unregisters the old one before replacing it, so only one countdown is registered at a time.
     */
    public static ImplTimeMachine.TimeObserver timeObserver;

    /**
     * 请求弹窗
     */
    public static void requestPopup() {
        // The callback's result is ignored; showPlayEndPopup reads AdultStatusProvider.isAdult()
        // itself, and null means no current dialog is assumed open.
        AdultStatusProvider.request(result -> showPlayEndPopup(null));
    }

    /**
     * 取消倒计时任务(不再继续弹出弹窗)
     */
    public static void cancelCountdown() {
        ImplTimeMachine machine = ImplOpeProvider.getInstance().timeMachine();
        if (machine != null)
            machine.removeObserver(timeObserver);
    }

    /**
     * 请求弹窗逻辑
     * @param dialog 当前弹窗，可为空
     */
    public static synchronized void showPlayEndPopup(final Dialog dialog){
        final ImplOpeProvider provider = ImplOpeProvider.getInstance();
        Map<String, String> data = provider.getCommonParams().build();
        data.put("token", provider.user().token);
        data.put("isAdult", AdultStatusProvider.isAdult() ? "1" : "0");
        Request.post().api(
                ImplApiProvider.url("probationAccount-playEndPopup")).body(data).execute(
                TrialPlayInterceptModel.class, result -> {
                        if(result.success()){
                            final Activity activity = DLLImplApk.singleton().getProvider().gameActivity();
                            final TrialPlayInterceptModel model = result.data();
                            // Type "1": only when no dialog is showing, a gap over 10 restarts the
                            // countdown and a smaller gap shows BenefitsDialog at once, e.g. end
                            // 1000 and time 995 give 5, so the dialog shows.
                            if(model.getType() != null && model.getType().equals("1")){//类型1
                                if(dialog == null || !dialog.isShowing()) {//弹窗没起来
                                    if(model.getSdkPlayEndTime() - model.getTime() > REMIND_THRESHOLD)startCountdown(dialog, model.getSdkPlayEndTime() - model.getTime());
                                    else new BenefitsDialog(activity, model).show();
                                }
                            }else if (model.getType() != null && model.getType().equals("2")) { //类型2
                                // Type "2": a gap of 10 or less goes straight to showBuyDialog,
                                // which itself does nothing while the given dialog is showing.
                                if ((model.getSdkPlayEndTime() - model.getTime()) <=  REMIND_THRESHOLD) { //不超过10秒立即弹出
                                    showBuyDialog(activity, dialog, model);
                                    return;
                                }
                                if(model.getSdkPlayEndTime() - model.getTime() > REMIND_THRESHOLD){//需要倒数
                                    startCountdown(dialog, model.getSdkPlayEndTime() - model.getTime());
                                }
                            }else if (TextUtils.isEmpty(model.getType())){ //类型为空，关闭弹窗
                                if (dialog != null)dialog.dismiss();
                            }
                        }
                });
    }

    /**
     * Shows a new BuyDialog only when no dialog was given or the given one is hidden, so a visible
     * popup is never stacked.
     */
    public static void showBuyDialog(Activity activity, Dialog dialog, TrialPlayInterceptModel model){
        if (dialog != null && dialog.isShowing())
            return;
        new BuyDialog(activity, model).show();
    }

    /**
     *展示倒数逻辑
     * @param dialog 当前弹窗，可为空
     * @param time 间隔时间
     */
    public synchronized static void startCountdown(final Dialog dialog, long time){
        ImplTimeMachine machine = ImplOpeProvider.getInstance().timeMachine();
        if (timeObserver != null) { //已经开始倒数 先取消之前的计时任务
            machine.removeObserver(timeObserver);
        }
        // A one-element array lets the anonymous observer add up deltaTime, since captured locals
        // must be effectively final.
        final long[] sumTime = new long[]{0};
        timeObserver = new ImplTimeMachine.TimeObserver() {
            @Override
            public void onTick(boolean isActive, long systemIdleTime, long timeSpan, long deltaTime) {
                sumTime[0] += deltaTime;
                // Example: time 15 with deltaTime 1 per tick fires on the fifth tick, because 5 +
                // 10 >= 15; the new request may start another countdown if the server still
                // reports a larger gap.
                if((sumTime[0] + REMIND_THRESHOLD) >= time) { //离时间小于10秒
                    showPlayEndPopup(dialog);
                    // Unregisters after firing so each countdown sends only one popup request.
                    machine.removeObserver(timeObserver);
                }
            }
        };
        machine.addObserver(timeObserver);
        machine.start();
    }
}
