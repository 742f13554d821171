/*
 * Gathers the login dialog's data in one object. The constructor copies the protocol and
 * other-login list from ConfigModel.Login, then fills the nested APPLoginEntity with the app logo,
 * the protocol as its agreement, and resource strings.
 */
package com.mivaria.operate.account.dialog;

import com.mivaria.operate.provider.ConfigModel;
import com.mivaria.operate.support.Res;

import java.util.ArrayList;

/**
 * The login dialog's data: the agreement from the configuration, the other login ways and the
 * app-login page.
 */
public class LoginDialogEntity {

    public final String protocol;
    public final ArrayList<String> otherLogin;
    public final APPLoginEntity appLoginEntity = new APPLoginEntity();

    public LoginDialogEntity(ConfigModel.Login login) {
        protocol = login.protocol;
        // The list is assigned by reference, so it is the config's own list.
        otherLogin = login.otherLogin;
        appLoginEntity.appName = Res.getString(Res.string("thee_ope_account_app_name"));
        appLoginEntity.logoUrl = login.appLogo;
        // The app page's agreement is the same protocol text as the dialog's.
        appLoginEntity.agreement = login.protocol;
        appLoginEntity.loginText = Res.getString(Res.string("thee_ope_account_app_login"));
        appLoginEntity.otherLoginText = Res.getString(Res.string("thee_ope_account_app_other_login"));
        appLoginEntity.helpText = Res.getString(Res.string("thee_ope_account_app_help"));
    }

    public String getProtocol() {
        return protocol;
    }

    public APPLoginEntity getAppLoginEntity() {
        return appLoginEntity;
    }
}
