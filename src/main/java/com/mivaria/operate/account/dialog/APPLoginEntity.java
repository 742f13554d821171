/*
 * Plain holder for the app-login page's texts and logo. LoginDialogEntity fills it from string
 * resources and the login configuration, and each getter returns its field as set, null until
 * then.
 */
package com.mivaria.operate.account.dialog;

/**
 * Texts and logo of the "log in with the platform app" page.
 */
public class APPLoginEntity {

    public String appName;
    public String logoUrl;
    public String agreement;
    public String loginText;
    public String otherLoginText;
    public String helpText;

    public String getAppName() {
        return appName;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getAgreement() {
        return agreement;
    }

    public String getLoginText() {
        return loginText;
    }

    public String getOtherLoginText() {
        return otherLoginText;
    }

    public String getHelpText() {
        return helpText;
    }
}
