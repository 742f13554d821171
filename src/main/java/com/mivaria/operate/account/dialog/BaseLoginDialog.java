/*
 * Base for login dialogs that close on a broadcast and hide the soft keyboard when the user taps
 * away from the focused text field. show registers a receiver for closeAction before showing, and
 * dismiss unregisters it, so broadcastClose dismisses a shown instance. dispatchTouchEvent checks
 * each ACTION_DOWN event. If an EditText has focus and the touch lands outside it and outside
 * every visible view in a fixed id list, focus is cleared, the keyboard is hidden and the event is
 * consumed.
 */
package com.mivaria.operate.account.dialog;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Process;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.mivaria.operate.api.TheeOperate;
import com.mivaria.operate.support.Res;
import com.mivaria.operate.support.app.AbsDialog;
import com.mivaria.operate.support.app.ActionDialog;
import com.mivaria.operate.support.compat.ReceiverCompat;

/**
 * @Title: BaseLoginDialog
 * @Package com.mivaria.operate.account.dialog
 */
public abstract class BaseLoginDialog extends ActionDialog {

    /**
     * The game id and process id are appended, so the action string differs per game and per
     * process.
     */
    public static final String closeAction = "close.login.dialog" + TheeOperate.getOptions()
            .getGameId() + Process.myPid();
    public BroadcastReceiver closeReceiver;

    public BaseLoginDialog(Activity activity, AbsDialog.Builder builder) {
        super(activity, builder);
    }

    public static void broadcastClose(Activity activity) {
        ReceiverCompat.notifyReceiver(activity, new Intent(closeAction));
    }

    @Override
    public void dismiss() {
        // Unregistering before super.dismiss stops a later close broadcast from reaching a
        // dismissed dialog. Clearing the field lets the next show register a new receiver.
        ReceiverCompat.unregisterReceiver(closeReceiver);
        closeReceiver = null;
        super.dismiss();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            // Only ACTION_DOWN events are checked, so later events of the same gesture pass
            // straight through.
            if (isHideKeyboard(v, ev)) {
                v.clearFocus();
                hideKeyboard(v);
                // Returning true consumes the tap, so the touch that hides the keyboard does not
                // also reach the views below.
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void show() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction(closeAction);
        closeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    // Any Throwable from dismiss is dropped silently.
                    dismiss();
                } catch (Throwable ignored) {
                }
            }
        };
        ReceiverCompat.registerReceiver(closeReceiver, filter);
        super.show();
    }



    private boolean isHideKeyboard(View v, MotionEvent event) {
        // A focus that is not an EditText, including no focus at all, never triggers hiding.
        if (!(v instanceof EditText)) {
            return false;
        }
        // Taps inside the focused field itself leave the keyboard open.
        if (isTouchInside(event, v)) {
            return false;
        }

        // Taps on any of these views also leave the keyboard open. Ids that are not in this
        // dialog's layout resolve to null and are skipped by isAnyViewTouched.
        final int[] viewIds = new int[]{
                Res.id("thee_ope_account_iv_back"),
                Res.id("thee_ope_account_id_tv_first"),
                Res.id("thee_ope_account_id_tv_second"),
                Res.id("thee_ope_account_id_tv_third"),
                Res.id("thee_ope_account_id_tv_test"),
                Res.id("thee_ope_account_mobile_id_edt_phone"),
                Res.id("thee_ope_account_mobile_id_edt_code"),
                Res.id("thee_ope_account_psw_id_edt_phone"),
                Res.id("thee_ope_account_psw_id_edt_code"),
                Res.id("thee_ope_account_id_ll_agreement"),
                Res.id("thee_ope_account_id_tv_commit"),
                Res.id("thee_ope_account_id_tv_app"),
                Res.id("thee_ope_account_id_tv_help"),
                Res.id("thee_ope_account_psw_id_tv_psw_retrieve"),
                Res.id("thee_ope_account_et_phone"),
                Res.id("thee_ope_account_rl_verify_code"),
                Res.id("thee_ope_account_btn_next"),
                Res.id("thee_ope_account_tv_help_feedback"),
                Res.id("thee_ope_account_et_new_pwd"),
                Res.id("thee_ope_account_rl_confirm_pwd"),
                Res.id("thee_ope_account_btn_submit"),
                Res.id("thee_ope_account_device_verify_id_iv_close"),
                Res.id("thee_ope_account_device_verify_id_tv_title"),
                Res.id("thee_ope_account_device_verify_id_tv_des"),
                Res.id("thee_ope_account_device_verify_id_edt_code"),
                Res.id("thee_ope_account_device_verify_id_tv_commit"),
        };

        return !isAnyViewTouched(event, viewIds);
    }

    public final boolean isAnyViewTouched(MotionEvent event, int... viewIds) {
        for (int viewId : viewIds) {
            final View targetView = findViewById(viewId);
            // Views that are missing, or whose visibility is not VISIBLE, never count as touched.
            if (targetView != null) {
                boolean visible = targetView.getVisibility() == View.VISIBLE;
                if (visible && isTouchInside(event, targetView)) {
                    return true;
                }
            }
        }
        return false;
    }

    public final boolean isTouchInside(MotionEvent event, View targetView) {
        int[] location = new int[2];
        // The view's bounds are taken in window coordinates and compared with the event's x and y.
        // The edges are inclusive; for example, a view at left 100 with width 200 accepts x from
        // 100 to 300.
        targetView.getLocationInWindow(location);
        int left = location[0];
        int top = location[1];
        int right = left + targetView.getWidth();
        int bottom = top + targetView.getHeight();
        return event.getX() >= left && event.getX() <= right && event.getY() >= top
                && event.getY() <= bottom;
    }

    /**
     * 隐藏键盘
     */
    public final void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getOwnerActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // The null check skips hiding when the input method service is unavailable.
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

}
