/*
 * A single shared context for the one-key login. Its client id is read from the options
 * TheeOperate was started with each time, so it is the game id set at init.
 */
package com.mivaria.operate.account.onekey.main;

import com.mivaria.operate.api.TheeOperate;

/**
 * The context of the carrier one-key login.
 */
public class LoginContext {

    private static final LoginContext INSTANCE = new LoginContext();

    public static LoginContext get() {
        return INSTANCE;
    }

    /**
     * The one-key login service knows the app by its game id.
     */
    public String clientId() {
        return TheeOperate.getOptions().getGameId();
    }
}
