/*
 * The nick and avatar that account-login returns, stored in UserProvider and shown by the account
 * selector.
 */
package com.mivaria.operate.account.userinfo;

/**
 * The platform profile from the platform login (account-login).
 */
public class PlatformUserInfoEntity {

    public String nick;
    public String avatar;

    public String getNick() {
        return nick;
    }

    public String getAvatar() {
        return avatar;
    }
}
