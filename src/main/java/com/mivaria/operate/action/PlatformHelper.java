/*
 * Builds the explicit auth intent for the platform app, including the caller's package name, and
 * checks whether any installed activity answers it.
 */
package com.mivaria.operate.action;

import android.content.Intent;

import com.mivaria.operate.support.AlContext;

/**
 * The platform app: another program that answers an auth request with an auth code.
 */
public class PlatformHelper {

    public static final String PACKAGE = "com.mivaria.platform";
    public static final String ACTION_AUTH = "com.mivaria.platform.action.AUTH";
    /** The auth code in the platform app's result. */
    public static final String EXTRA_AUTH_CODE = "authCode";
    /** Our package, so the platform app knows who asks. */
    public static final String EXTRA_CALLER = "caller";

    public static Intent authIntent() {
        // The intent is explicit to PACKAGE, so only that app can take the request.
        return new Intent(ACTION_AUTH).setPackage(PACKAGE)
                .putExtra(EXTRA_CALLER, AlContext.appContext().getPackageName());
    }

    /**
     * Whether the installed platform app answers the auth request (the only caller asks with auth
     * true).
     */
    public static boolean isAppSupported(boolean auth) {
        // The answer is true when at least one activity resolves the intent; the auth argument is
        // not read.
        return !AlContext.appContext().getPackageManager().queryIntentActivities(authIntent(), 0).isEmpty();
    }
}
