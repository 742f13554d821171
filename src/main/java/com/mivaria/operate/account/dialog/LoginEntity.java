/*
 * Holds what account-login returns: the platform uid and token, and whether the account was just
 * registered. LoginPresenter fills it and reads uid and token back for every later account
 * request.
 */
package com.mivaria.operate.account.dialog;

/**
 * The platform login result (account-login): platform uid, platform token and register flag.
 */
public class LoginEntity {

    public String uid;
    public String token;
    public boolean register;

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public boolean isRegister() {
        return register;
    }
}
