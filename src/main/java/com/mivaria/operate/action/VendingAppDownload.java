/*
 * Uses the vending app for login when it can route one, and returns at once in that case.
 * Otherwise it shows a confirm dialog whose button tags the download source and starts the
 * vending-app action, which opens or downloads the app. With force set, the dialog cannot be
 * cancelled.
 */
package com.mivaria.operate.action;

import android.app.Activity;

import com.mivaria.operate.account.silent.SilentLoginConditions;
import com.mivaria.operate.account.silent.SilentLoginImpl;
import com.mivaria.operate.impl.report.ImplEventId;
import com.mivaria.operate.impl.vending.action.ImplVendingAppAction;
import com.mivaria.operate.report.EventId;
import com.mivaria.operate.support.Res;
import com.mivaria.operate.support.app.AbsDialog;
import com.mivaria.operate.support.app.ConfirmDialog;

/**
 * Logs in through the vending app when it can (its one-tap login); otherwise prompts the user to
 * get the platform app through the vending app (opened, or downloaded when missing).
 */
public class VendingAppDownload {

    /**
     * force: the prompt cannot be dismissed without the download.
     */
    public void show(final Activity activity, boolean force) {
        // The check runs before any dialog is built, so a device with a routing vending app never
        // sees the prompt.
        if (new SilentLoginConditions(activity).canLoginByVending()) {
            new SilentLoginImpl().startLogin();
            return;
        }
        // The title's resource id is kept as an int so the same title goes to both the dialog and
        // the action.
        final int title = Res.string("thee_ope_account_vending_app_download_title");
        final ConfirmDialog dialog = new ConfirmDialog(activity, new AbsDialog.Builder()
                .theme(Res.style("thee.Operate.Theme.Dialog.Content.Translucent"))
                .title(Res.getString(title))
                .positiveButton(Res.getString(Res.string("thee_ope_account_vending_app_download")), (d, w) -> {
                    // The download is attributed to the source the caller set.
                    ImplEventId.EventAttribute.source = EventId.EventAttribute.downloadSource;
                    // The action is started before the dialog closes.
                    new ImplVendingAppAction().title(title).build().start(activity, true);
                    d.dismiss();
                }), Res.getString(Res.string("thee_ope_account_vending_app_download_message")));
        // setCancelable(false) makes back and outside taps ignored, leaving only the button.
        dialog.setCancelable(!force);
        dialog.show();
    }
}
