/*
 * Manages one floating label added straight to an activity's decor view, at the left edge and
 * vertically centred. attach() builds the label and registers refresh as the provider's onFabReset
 * hook, so the host's fab text reaches it; dismiss() removes both. show() always dismisses first,
 * so only one label exists. A failed attach leaves view null and goes to the exception listener,
 * or to the log when none is set.
 */
package com.mivaria.operate.impl.floater;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mivaria.operate.dll.DLLImplApk;
import com.mivaria.operate.impl.support.DLLRes;
import com.mivaria.operate.support.AlLog;
import com.mivaria.operate.support.Res;

/** The floating tool button over the game activity; it shows the text the host sets with fabReset. */
public class Floater {

    public interface OnExceptionListener {
        void onException(Throwable e);
    }

    /**
     * Reflects the latest configuration or setEnabled() call, not whether a label is shown.
     */
    private boolean enabled;
    private TextView view;
    private OnExceptionListener onExceptionListener;

    /** Shows the floater on the activity (moving it from an earlier one) when the configuration enables it. */
    public void show(Activity activity, FloaterConfig config) {
        dismiss();
        // A null configuration counts as disabled.
        enabled = config != null && config.enabled;
        if (enabled) {
            attach(activity);
        }
    }

    /** Enabling shows the floater on the game activity (the game's startFloatWindow). */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        // Attaches only when no label exists, so enabling again adds no second one.
        if (enabled && view == null) {
            attach(DLLImplApk.singleton().getProvider().gameActivity());
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isRunning() {
        // A label hidden by forceShowHide() counts as not running, though it is still attached.
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    /** The host's toggle: hides a shown floater, shows a hidden or absent one. */
    public void forceShowHide(Activity activity) {
        if (view == null) {
            attach(activity);
        } else {
            view.setVisibility(isRunning() ? View.GONE : View.VISIBLE);
        }
    }

    public void dismiss() {
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        view = null;
        // Unhooked so later fab text changes no longer call refresh.
        DLLImplApk.singleton().getProvider().onFabReset = null;
    }

    public void setOnExceptionListener(OnExceptionListener listener) {
        onExceptionListener = listener;
    }

    private void attach(Activity activity) {
        try {
            view = new TextView(activity);
            view.setTextColor(DLLRes.getColor(Res.color("thee_ope_floater_text")));
            view.setBackgroundColor(DLLRes.getColor(Res.color("thee_ope_floater_bg")));
            int pad = DLLRes.dip2px(8);
            view.setPadding(pad, pad, pad, pad);
            refresh();
            // Registered before addView. If addView throws, the catch nulls view, so this hook's
            // refresh() then does nothing.
            DLLImplApk.singleton().getProvider().onFabReset = this::refresh;
            ((ViewGroup) activity.getWindow().getDecorView()).addView(view, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.START | Gravity.CENTER_VERTICAL));
        } catch (Throwable e) {
            // Null keeps isRunning() false and lets the next show() or setEnabled(true) try again.
            view = null;
            if (onExceptionListener != null) {
                onExceptionListener.onException(e);
            } else {
                AlLog.e(e, "[Floater] attach failed: %s", e.getMessage());
            }
        }
    }

    /** Shows the host's fab text, or the plain label when it is empty. */
    private void refresh() {
        if (view != null) {
            String text = DLLImplApk.singleton().getProvider().fabText;
            view.setText(TextUtils.isEmpty(text) ? DLLRes.getString(Res.string("thee_ope_floater_label")) : text);
        }
    }

    public static boolean hasAlertPermission(Context context) {
        // Before Android 6.0 (API 23), the overlay permission is granted at install, so only later
        // versions ask Settings.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    /** Opens the overlay-permission settings when the permission is missing; returns whether it is held. */
    public static boolean requestAlertPermission(Context context) {
        if (hasAlertPermission(context)) {
            return true;
        }
        // Opens the system page for this package and returns false at once. The caller has to
        // check hasAlertPermission() again after the user comes back.
        context.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + context.getPackageName())));
        return false;
    }
}
