/*
 * Floating recall privilege dialog that shows reward text and an hours, minutes and seconds
 * countdown from RecallDataModel, less the seconds the message waited in the queue. setupWindow
 * fills the text, binds the countdown views, wires the download click, starts the countdown and
 * swaps the title background for type 2. It then reports exposure and applies the window layout
 * last. The countdown ticks once a second, a progress bar fills over five seconds, and a
 * main-looper dismiss follows after 5000 ms. elapsed must be set before ticks read it, which
 * showWithElapsed does just before show.
 */
package com.mivaria.operate.impl.message.recall;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mivaria.operate.dll.DLLImplApk;
import com.mivaria.operate.impl.provider.ImplTimeMachine;
import com.mivaria.operate.impl.report.ImplEventId;
import com.mivaria.operate.impl.report.ImplEventReport;
import com.mivaria.operate.impl.support.DLLRes;
import com.mivaria.operate.impl.vending.action.ImplVendingAppAction;
import com.mivaria.operate.support.Res;
import com.mivaria.operate.support.track.Tracker;

import java.util.concurrent.TimeUnit;

/**
 * 召回用户闪屏
 */
class RecallPrivilegeDialog extends com.mivaria.operate.impl.support.app.AbsDialog {

    /**
     * 86400 seconds; at or above this, the countdown switches to a day count.
     */
    public final static long SECONDS_PER_DAY = TimeUnit.DAYS.toSeconds(1);

    public final RecallDataModel model;
    public TextView hourView;
    public TextView minuteView;
    public TextView secondView;
    public TextView colonOneView;
    public TextView colonTwoView;
    public ImplTimeMachine timer;
    /**
     * Whole seconds spent in the queue, set by showWithElapsed and subtracted on every tick.
     */
    public long elapsed;

    public RecallPrivilegeDialog(Activity activity, RecallDataModel model) {
        super(activity, new Builder().layout(Res.layout("thee_ope_recall_floater_dialog_privilege")));
        // Records the activity as owner, so getOwnerActivity returns it for this dialog.
        setOwnerActivity(activity);
        this.model = model;
    }

    private void startCountdown() {

        timer = new ImplTimeMachine(1L);
        TimeCountdownObserver observer = new TimeCountdownObserver();
        timer.addObserver(observer);
        timer.start();
        ProgressBar progressBar = findViewById(Res.id("thee_ope_recall_progress_bar_close"));
        //5秒后自动关闭弹窗，执行相应的动画
        ValueAnimator animator = ValueAnimator.ofInt(0, 100).setDuration(5000L);
        // A linear interpolator makes the bar grow at an even rate across the five seconds.
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(animation -> {
            int value = (int) animation.getAnimatedValue();
            progressBar.setProgress(value);
            if (value == 100) {
                progressBar.setProgress(0);
            }
        });
        animator.start();
        new Handler(Looper.getMainLooper()).postDelayed(this::dismiss, 5000L);

        // Tapping the bar dismisses and then reports a close click with the banner flag false.
        progressBar.setOnClickListener(v -> {
            dismiss();
            ImplEventReport.report(model.type, model.notGetNum, DLLRes.getString(Res.string("thee_ope_event_str_close")), "floating_layer_click", false);
        });
    }

    /**
     * The text is updated while totalSeconds is at most THRESHOLD_SECONDS; the first later tick
     * detaches this observer and stops the timer.
     */
    public class TimeCountdownObserver implements ImplTimeMachine.TimeObserver {
        public static final int THRESHOLD_SECONDS = 5;

        private TimeCountdownObserver() {
        }

        @Override
        public void onTick(boolean active, long sysIdle, long totalSeconds, long deltaSeconds) {
            final int counter = (int) totalSeconds;
            int remaining = THRESHOLD_SECONDS - counter;
            if (remaining >= 0) {
                updateCountdownText(counter);
            } else {
                timer.removeObserver(this);
                timer.stop();
            }
        }
    }

    @Override
    public void prepare() {

    }

    /**
     * Returns without changes when there is no window. Otherwise it makes the dialog non-modal and
     * undimmed and pins it to the top-left. Its offset from the top is 150 dp in portrait and 40
     * dp otherwise, its width is 240 dp when the provider reports notch compatibility and 200 dp
     * otherwise, and its height is fixed at 199 dp.
     */
    private void applyWindowLayout() {

        final Window window = getWindow();
        if (window == null) {
            return;
        }
        final WindowManager.LayoutParams layoutParams = window.getAttributes();
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setBackgroundDrawable(new ColorDrawable());
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        layoutParams.dimAmount = 0.0f;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.y = DLLRes.dip2px(DLLImplApk.singleton().getProvider().isPortrait() ? 150 : 40);
        layoutParams.width = DLLRes.dip2px(DLLImplApk.singleton().getProvider().compatNotch() ? 240 : 200);
        layoutParams.height = DLLRes.dip2px(199f);
        window.setAttributes(layoutParams);

        // 内容视图左侧留出边距
        View decorView = window.getDecorView();
        View contentView = decorView.findViewById(android.R.id.content);
        // The 16 dp left margin goes on the first child of the content view, and its layout params
        // must be MarginLayoutParams for the cast to hold.
        if (contentView instanceof ViewGroup) {
            View subView = ((ViewGroup) contentView).getChildAt(0);
            ViewGroup.MarginLayoutParams mgp = (ViewGroup.MarginLayoutParams) subView.getLayoutParams();
            mgp.leftMargin = DLLRes.dip2px(16f);
            subView.setLayoutParams(mgp);
        }
    }

    @Override
    public void setupWindow() {

        setViewText(Res.id("thee_ope_recall_tv_recharge_tip_money"), model.nextRechargeMoney);
        setViewText(Res.id("thee_ope_recall_tv_left_btn"), model.rebate);
        hourView = findViewById(Res.id("thee_ope_recall_tv_hour"));
        minuteView = findViewById(Res.id("thee_ope_recall_tv_minute"));
        secondView = findViewById(Res.id("thee_ope_recall_tv_second"));
        colonOneView = findViewById(Res.id("thee_ope_recall_tv_colon_one"));
        // These five views are bound before startCountdown, because each tick writes to them.
        colonTwoView = findViewById(Res.id("thee_ope_recall_tv_colon_two"));

        findViewById(Res.id("thee_ope_recall_privilege")).setOnClickListener(v -> {
            Tracker.opt("install_app_success").put("referrer", DLLRes.getString(Res.string("thee_ope_recall_report_privilege_download")));
            Tracker.opt("download_app_popup_click").put("referrer", DLLRes.getString(Res.string("thee_ope_recall_report_privilege_download")));
            ImplEventId.EventAttribute.source = DLLRes.getString(Res.string("thee_ope_recall_report_privilege_download"));
            new ImplVendingAppAction().title(Res.string("thee_ope_impl_vending_app_limited_time_privilege")).build().start(DLLImplApk.singleton().getProvider().gameActivity(), true);
            ImplEventReport.report(model.type, model.notGetNum, DLLRes.getString(Res.string("thee_ope_recall_floater_look_rebate")), "floating_layer_click", false);
            dismiss();
        });

        startCountdown();

        // Only type 2 swaps the title background; every other type keeps the layout's default.
        if (model.type == 2) { //1召回 2限时
            findViewById(Res.id("thee_ope_recall_floater_iv_title_back")).setBackground(DLLRes.getDrawable(Res.drawable("thee_ope_recall_limited_time_back")));
        }

        ImplEventReport.report(model.type, model.notGetNum, "", "floating_layer_exposure", false);
        // Applied after the views are bound. Unlike the banner, this dialog does not re-apply the
        // layout on focus changes.
        applyWindowLayout();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // 有意不调用父类实现
    }

    /**
     * Integer division drops the sub-second part; for example, 2501 ms gives an elapsed of 2.
     */
    public void showWithElapsed(long ms) {
        this.elapsed = ms / 1000;
        show();
    }

    /**
     * The remaining time is endTime minus curTime, minus ticks since the countdown started, minus
     * the queued seconds. At a day or more, the hour view shows the rounded-up day count, the
     * first colon view shows the day label, and the other three views are hidden. Example: diff
     * 90000 is 1 day with a remainder of 3600, so 2 is shown. Below a day it shows HH:MM:SS; for
     * example, diff 3725 shows 01:02:05.
     */
    private void updateCountdownText(int counter) {

        long diff = model.endTime - model.curTime - counter - elapsed;

        if (diff >= SECONDS_PER_DAY) {
            long day = diff / SECONDS_PER_DAY;
            day = diff % SECONDS_PER_DAY > 0 ? day + 1 : day;

            hourView.setText(String.valueOf(day));
            colonOneView.setText(DLLRes.getString(Res.string("thee_ope_recall_floater_privilege_day")));
            minuteView.setVisibility(View.GONE);
            secondView.setVisibility(View.GONE);
            colonTwoView.setVisibility(View.GONE);
            return;
        }

        if (diff > 0) {
            colonOneView.setText(DLLRes.getString(Res.string("thee_ope_recall_floater_colon")));
            colonTwoView.setVisibility(View.VISIBLE);
            minuteView.setVisibility(View.VISIBLE);
            secondView.setVisibility(View.VISIBLE);
            long hour = TimeUnit.SECONDS.toHours(diff) % 24;
            hourView.setText(String.format("%02d", hour));

            long minute = TimeUnit.SECONDS.toMinutes(diff) % 60;
            minuteView.setText(String.format("%02d", minute));

            long second = TimeUnit.SECONDS.toSeconds(diff) % 60;
            secondView.setText(String.format("%02d", second));
            return;
        }

        // At zero or below, only the three numbers are reset, and visibility and the first label
        // stay as the last tick set them.
        hourView.setText(String.format("%02d", 0));
        minuteView.setText(String.format("%02d", 0));
        secondView.setText(String.format("%02d", 0));
    }
}
