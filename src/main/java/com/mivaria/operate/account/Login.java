/*
 * Entry point for the login flow, kept as one shared instance that holds the game's listener.
 * login stores that listener and starts SilentLoginImpl. Every login path ends in dispatchResult:
 * the silent login, the dialog's other-login choice, LoginPresenter when it has no callback, and
 * the vending fragment. dispatchResult then tidies the UI by outcome and forwards every result to
 * the game.
 */
package com.mivaria.operate.account;

import android.app.Activity;

import com.mivaria.operate.account.accountslector.BaseAccountsSelectorDialog;
import com.mivaria.operate.account.dialog.BaseLoginDialog;
import com.mivaria.operate.account.dialog.LoginDialog;
import com.mivaria.operate.account.silent.SilentLoginConditions;
import com.mivaria.operate.account.silent.SilentLoginImpl;
import com.mivaria.operate.api.TheeOperate;
import com.mivaria.operate.provider.OperateProvider;
import com.mivaria.operate.report.dist.DistReporter;
import com.mivaria.operate.support.AlListener;
import com.mivaria.operate.support.AlLog;
import com.mivaria.operate.support.AlResult;

/**
 * The login module's entry: starts the silent login and hands the outcome to the game.
 */
public class Login {

    /**
     * Code of the result when the user picks another login way in the login dialog.
     */
    public static final int CODE_OTHER_LOGIN = 4;
    /**
     * Created eagerly, so getInstance never returns null.
     */
    private static final Login INSTANCE = new Login();

    /**
     * Each login call replaces this listener; while it is null, results are still handled but
     * reach no one.
     */
    public AlListener<Void> listener;

    public static Login getInstance() {
        return INSTANCE;
    }

    /**
     * Keeps the game's listener and starts the silent login; its outcome comes to dispatchResult.
     */
    public void login(Activity activity, AlListener<Void> listener) {
        this.listener = listener;
        new SilentLoginImpl().start(new SilentLoginConditions(activity));
    }

    /**
     * Logs the current account out and shows the login dialog.
     */
    public void switchAccount(Activity activity) {
        TheeOperate.logout();
        new LoginDialog(activity).show();
    }

    /**
     * Every result goes to the game. Success closes the open selector and login dialogs and
     * reports the login; code 3 (no silent way applies) shows the login dialog.
     */
    public void dispatchResult(AlResult<Void> result) {
        AlLog.d("[Login] result code=%d, message=%s", result.code(), result.message());
        // The dialogs use the provider's current activity, not the activity that was passed to
        // login.
        final Activity activity = OperateProvider.getInstance().activity();
        // A success closes both dialog kinds before the report, so no picker stays open over the
        // game.
        if (result.success()) {
            BaseAccountsSelectorDialog.broadcastClose(activity);
            BaseLoginDialog.broadcastClose(activity);
            DistReporter.reportLogin();
        } else if (result.code() == 3) {
            new LoginDialog(activity).show();
        }
        if (listener != null) {
            listener.onFinished(result);
        }
    }
}
