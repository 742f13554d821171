/*
 * The game account the user entered, with the token account-enter returned; LoginPresenter stores
 * it in UserProvider.
 */
package com.mivaria.operate.account.userinfo;

/**
 * The game account the user entered (account-enter): its id and the SDK token.
 */
public class UserInfoEntity {

    public String account;
    public String token;

    public String getAccount() {
        return account;
    }

    public String getToken() {
        return token;
    }
}
