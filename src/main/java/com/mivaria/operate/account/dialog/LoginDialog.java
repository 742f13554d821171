/*
 * The login dialog, built from named resources. Its setupViews builds a LoginDialogEntity from the
 * current login configuration and hands it to AppLayoutInflater, which binds the app views, the
 * login, help and agreement controls, and the other-login choice.
 */
package com.mivaria.operate.account.dialog;

import android.app.Activity;
import android.text.TextUtils;

import com.mivaria.operate.account.Login;
import com.mivaria.operate.provider.OperateProvider;
import com.mivaria.operate.support.AlResult;
import com.mivaria.operate.support.Res;
import com.mivaria.operate.support.app.AbsDialog;

/**
 * The login dialog: its page logs in through the platform app (bound by AppLayoutInflater).
 */
public class LoginDialog extends BaseLoginDialog {

    public LoginDialog(Activity activity) {
        // The layout, width and theme are looked up by resource name through Res.
        super(activity, new AbsDialog.Builder()
                .layout(Res.layout("thee_ope_account_login_dialog"))
                .width(Res.dimen("thee_dialog_width_medium"))
                .theme(Res.style("thee.Operate.Theme.Dialog.Content.Translucent")));
    }

    @Override
    public void setupViews() {
        // The entity is rebuilt from the config each time the views are set up, so it reflects the
        // latest login settings.
        final LoginDialogEntity entity = new LoginDialogEntity(OperateProvider.getInstance().getConfig().login);
        AppLayoutInflater.bindAppViews(this, entity, entity.otherLogin);
        AppLayoutInflater.bindLoginButton(this, entity);
        AppLayoutInflater.bindHelpButton(this);
        AppLayoutInflater.bindAgreementCheck(this);
        // Another login way is the game's: the dialog closes and the game gets the ways.
        AppLayoutInflater.bindOtherLogin(this, result -> {
            dismiss();
            // Code 4 is neither success nor 3, so dispatchResult only forwards it; a list of
            // ["phone","guest"] reaches the game as the message "phone,guest".
            Login.getInstance().dispatchResult(new AlResult<Void>(Login.CODE_OTHER_LOGIN, false,
                    TextUtils.join(",", entity.otherLogin)));
        });
    }
}
