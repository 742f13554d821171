/*
 * Top-anchored recall banner that shows reward amounts and a remaining-time label from
 * RecallBannerModel and closes itself after five seconds. setupWindow applies the window layout,
 * fills the reward text, binds the countdown view, wires the banner click and then starts the
 * countdown. The countdown runs a one-second ImplTimeMachine whose observer rewrites the label,
 * animates a progress bar and schedules dismiss on the main looper. A banner click records
 * referrer and source, starts the vending-app action on the game activity, reports a click and
 * dismisses. Tapping the progress bar dismisses and reports a close click.
 */
package com.mivaria.operate.impl.message.recall;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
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
 * 召回用户横幅
 */
class RecallBannerDialog extends com.mivaria.operate.impl.support.app.AbsDialog {

    /**
     * These come to 60, 3600 and 86400 seconds; updateCountdownText picks the day, hour, minute or
     * second wording by comparing against them.
     */
    public final static long SECONDS_PER_MINUTE = TimeUnit.MINUTES.toSeconds(1);
    public final static long SECONDS_PER_HOUR = TimeUnit.HOURS.toSeconds(1);
    public final static long SECONDS_PER_DAY = TimeUnit.DAYS.toSeconds(1);

    public final RecallBannerModel model;
    /**
     * Must be assigned before startCountdown, because every timer tick writes to it through
     * updateCountdownText.
     */
    public TextView countdownView;
    /**
     * Created anew by each startCountdown call; the observer detaches from it and stops it once
     * the threshold is passed.
     */
    public ImplTimeMachine timer;

    public RecallBannerDialog(Context context, RecallBannerModel model) {
        super(context, new Builder().layout(Res.layout("thee_ope_recall_floater_dialog_banner")));
        this.model = model;
    }

    @Override
    public void prepare() {

    }

    @Override
    public void setupWindow() {
        // The window layout is applied first and again on every focus change.
        applyWindowLayout();
        bindRewardText();
        countdownView = findViewById(Res.id("thee_ope_recall_floater_banner_tv_countdown"));
        findViewById(Res.id("thee_ope_recall_banner")).setOnClickListener(v -> {
            Tracker.opt("install_app_success").put("referrer", DLLRes.getString(Res.string("thee_ope_recall_report_banner_download")));
            Tracker.opt("download_app_popup_click").put("referrer", DLLRes.getString(Res.string("thee_ope_recall_report_banner_download")));
            ImplEventId.EventAttribute.source = DLLRes.getString(Res.string("thee_ope_recall_report_banner_download"));
            // The action is started on the provider's game activity rather than on this dialog's
            // context.
            new ImplVendingAppAction().title(Res.string("thee_ope_impl_vending_app_limited_time_banner")).build().start(DLLImplApk.singleton().getProvider().gameActivity(), true);
            // Click is reported with the banner flag set to true; RecallPrivilegeDialog passes
            // false for its own reports.
            ImplEventReport.report(model.type, model.notGetNum, DLLRes.getString(Res.string("thee_ope_recall_floater_look_rebate")), "hengfu_click", true);
            dismiss();
        });
        startCountdown();
        ImplEventReport.report(model.type, model.notGetNum, "", "hengfu_exposure", true);
    }


    public final void startCountdown() {
        timer = new ImplTimeMachine(1L);
        TimeCountdownObserver observer = new TimeCountdownObserver();
        timer.addObserver(observer);
        timer.start();
        ProgressBar progressBar = findViewById(Res.id("thee_ope_recall_progress_bar_close"));
        // The bar fills from 0 to 100 over 5000 ms, the same delay as the scheduled dismiss. At
        // 100 it snaps back to 0.
        ValueAnimator animator = ValueAnimator.ofInt(0, 100).setDuration(5000L);
        animator.addUpdateListener(animation -> {
            int value = (int) animation.getAnimatedValue();
            progressBar.setProgress(value);
            if (value == 100) {
                progressBar.setProgress(0);
            }
        });
        //5秒后自动关闭弹窗，执行相应的动画
        new Handler(Looper.getMainLooper()).postDelayed(this::dismiss, 5000L);
        animator.start();
        // The progress bar also acts as the close control: it dismisses first and then reports the
        // close click.
        progressBar.setOnClickListener(v -> {
            dismiss();
            ImplEventReport.report(model.type, model.notGetNum, DLLRes.getString(Res.string("thee_ope_event_str_close")), "hengfu_click", true);
        });
    }

    /**
     * Returns without changes when there is no window. Otherwise it makes the banner non-modal, so
     * touches outside it reach the windows behind, and removes dimming. It then pins the banner to
     * the top, 48 dp down, at 326 dp wide with the height wrapping its content.
     */
    public final void applyWindowLayout() {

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
        layoutParams.gravity = Gravity.TOP;
        layoutParams.y = DLLRes.dip2px(48f);
        layoutParams.width = DLLRes.dip2px(326f);
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
    }

    /**
     * Both amounts come straight from the model strings; optString in parse fills in an empty
     * string when a key is missing.
     */
    public final void bindRewardText() {
        TextView moneyAgain = findViewById(Res.id("thee_ope_recall_floater_banner_tv_money_again"));
        moneyAgain.setText(model.nextRechargeMoney);
        ((TextView) findViewById(Res.id("thee_ope_recall_floater_banner_tv_num_get"))).setText(model.rebate);
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The layout is applied again after the base handling, so the banner keeps its size and
        // position on every focus change.
        applyWindowLayout();
    }

    /**
     * Colours and bolds only the first occurrence of selectedText. If it is absent, indexOf gives
     * -1 and the plain text is returned. Example: highlighting "2" in "2 days left" styles
     * characters 0 to 1.
     */
    public final SpannableString highlightText(String text, String selectedText) {
        SpannableString spannableString = new SpannableString(text);

        int start = text.indexOf(selectedText);
        int end = start + selectedText.length();

        if (start < 0 || end > text.length()) {
            return spannableString;
        }

        spannableString.setSpan(new ForegroundColorSpan(DLLRes.getColor(Res.color("thee_ope_impl_color_recall_banner_time"))), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * The remaining time is the server's endTime minus curTime, minus the ticks counted since the
     * countdown started. Days round up, while hours, minutes and seconds round down. Example:
     * endTime - curTime = 90000 and counter 2 give diff 89998, so 1 day plus a remainder of 3598
     * shows 2 days; a diff of 7199 shows 1 hour. A diff of zero or less shows 0 seconds.
     */
    public final void updateCountdownText(int counter) {
        long diff = model.endTime - model.curTime - counter;

        if (diff >= SECONDS_PER_DAY) {
            long day = diff / SECONDS_PER_DAY;
            day = diff % SECONDS_PER_DAY > 0 ? day + 1 : day;
            String text = DLLRes.getString(Res.string("thee_ope_recall_banner_leftover_day"), day);
            SpannableString spannableString = highlightText(text, String.valueOf(day));
            countdownView.setText(spannableString);
            return;
        }

        if (diff >= SECONDS_PER_HOUR) {
            long hour = diff / SECONDS_PER_HOUR;

            String text = DLLRes.getString(Res.string("thee_ope_recall_banner_leftover_hour"), hour);
            SpannableString spannableString = highlightText(text, String.valueOf(hour));
            countdownView.setText(spannableString);
            return;
        }

        if (diff >= SECONDS_PER_MINUTE) {
            long minute = diff / SECONDS_PER_MINUTE;
            String text = DLLRes.getString(Res.string("thee_ope_recall_banner_leftover_minutes"), minute);
            SpannableString spannableString = highlightText(text, String.valueOf(minute));
            countdownView.setText(spannableString);
            return;
        }

        // Below one minute the raw second count is shown.
        if (diff > 0) {
            String text = DLLRes.getString(Res.string("thee_ope_recall_banner_leftover_second"), diff);
            SpannableString spannableString = highlightText(text, String.valueOf(diff));
            countdownView.setText(spannableString);
            return;
        }

        String text = DLLRes.getString(Res.string("thee_ope_recall_banner_leftover_second"), 0);
        SpannableString spannableString = highlightText(text, "0");
        countdownView.setText(spannableString);
    }

    /**
     * The text is updated on each tick while totalSeconds is at most THRESHOLD_SECONDS. The first
     * tick past that removes this observer and stops the timer, so the label stops changing.
     */
    public class TimeCountdownObserver implements ImplTimeMachine.TimeObserver {
        public static final int THRESHOLD_SECONDS = 5;

        private TimeCountdownObserver() {
        }

        @Override
        public void onTick(boolean active, long sysIdle, long totalSeconds, long deltaSeconds) {
            // The cumulative total is narrowed to an int; it stays small because the timer stops
            // after a few seconds.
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

}
