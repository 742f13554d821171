/*
 * Lays out the trial-end popup from a TrialPlayInterceptModel and leaves the money lines to
 * subclasses. setupWindow() calls bindMoney() after the role fields. Closing is left to
 * TrialPlayInterceptController.showPlayEndPopup, which is asked again after every enter tap and
 * every time the popup regains window focus.
 */
package com.mivaria.operate.impl.intercept;

import android.app.Activity;
import android.view.View;

import com.mivaria.operate.impl.support.DLLRes;
import com.mivaria.operate.impl.support.app.AbsDialog;
import com.mivaria.operate.impl.vending.action.OperateActionImpl;
import com.mivaria.operate.support.Res;
import com.mivaria.operate.support.app.OnPreventMultipleClickListener;
import com.mivaria.operate.support.network.NetworkImageLoader;

/**
 * The trial-end popup: the trial role (avatar, nick, server, status), two money lines that the
 * subclass fills, the recovery text and toast, and the btn_enter action. It cannot be cancelled:
 * only the server's reply closes it (an empty type), asked for again after a tap and whenever the
 * player comes back to the popup (e.g. from the page the action opened).
 */
public abstract class TrialPlayDialog extends AbsDialog {

    /**
     * Public and final, so subclasses read it in bindMoney().
     */
    public final TrialPlayInterceptModel model;

    public TrialPlayDialog(Activity activity, TrialPlayInterceptModel model) {
        super(activity, new Builder().layout(Res.layout("thee_ope_impl_trial_play_dialog")));
        // getOwnerActivity() in the enter handler depends on this.
        setOwnerActivity(activity);
        // Neither back nor an outside touch can close it.
        setCancelable(false);
        this.model = model;
    }

    /** Fills the two money lines. */
    public abstract void bindMoney();

    public final void setMoneyText(String viewId, String format, String money) {
        // money fills the format resource's argument, and the result replaces the view's text.
        setViewText(Res.id(viewId), DLLRes.getString(Res.string(format), money));
    }

    @Override
    public void setupWindow() {
        NetworkImageLoader.newInstance(3).url(model.getAvatar())
                .into(findViewById(Res.id("thee_ope_impl_trial_niv_avatar")));
        setViewText(Res.id("thee_ope_impl_trial_tv_nick"), model.getNick());
        setViewText(Res.id("thee_ope_impl_trial_tv_server"), model.getServerName());
        setViewText(Res.id("thee_ope_impl_trial_tv_status"), model.getStatus());
        bindMoney();
        setViewText(Res.id("thee_ope_impl_trial_tv_text"), model.getRecoveryText());
        setViewText(Res.id("thee_ope_impl_trial_tv_toast"), model.getToast());
        // A missing btn_enter, or one without text, falls back to the default label.
        String enterText = model.getBtnEnter() == null ? "" : model.getBtnEnter().optString("text");
        setViewText(Res.id("thee_ope_impl_trial_tv_enter"), enterText.isEmpty()
                ? DLLRes.getString(Res.string("thee_ope_impl_trial_enter")) : enterText);
        setViewClickListener(Res.id("thee_ope_impl_trial_tv_enter"), new OnPreventMultipleClickListener() {
            @Override
            public void onPreventMultipleClick(View v) {
                OperateActionImpl.ProtocolSupportModel enter = new OperateActionImpl.ProtocolSupportModel();
                enter.parse(model.getBtnEnter());
                // The action runs before the controller is asked again.
                OperateActionImpl.perform(getOwnerActivity(), enter);
                TrialPlayInterceptController.showPlayEndPopup(TrialPlayDialog.this);
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus is also gained when the popup first appears, so the controller is asked once on
        // opening as well.
        if (hasFocus) {
            TrialPlayInterceptController.showPlayEndPopup(this);
        }
    }
}
