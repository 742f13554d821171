/*
 * Holds the static IM state of one process. The app id and secret are read from manifest meta-data
 * through the stored context, so setContext must run first. The uid, token and account come from
 * the SDK's user manager and become "" when null. getClient creates one Client under the class
 * lock. release sets a client offline and clears the shared reference only if that client is still
 * the current one, so the next getClient builds a fresh client.
 */
package com.mivaria.operate.im.port.model.provider;

import android.content.Context;

import com.mivaria.operate.account.userinfo.UserProvider;
import com.mivaria.operate.im.port.api.State;
import com.mivaria.operate.provider.OperateProvider;
import com.mivaria.operate.support.App;

/**
 * Process-wide IM state: the app context, the app id and secret from the manifest's meta-data,
 * the user's ids from what the SDK stored, and the IM client. Values for the header are never null.
 */
public class ImProvider {
    public static final String META_APP_ID = "thee.im.appId";
    public static final String META_SECRET_KEY = "thee.im.secretKey";

    /**
     * Volatile, so a context set on one thread is seen by the others without locking.
     */
    private static volatile Context context;
    /**
     * Read and written only under the ImProvider.class lock, in getClient and release.
     */
    private static Client client;

    public static void setContext(Context appContext) {
        context = appContext;
    }

    public static Context getContext() {
        return context;
    }

    public static synchronized Client getClient() {
        if (client == null) {
            client = new Client();
        }
        return client;
    }

    public static String getAppId() {
        return App.metaData(context, META_APP_ID);
    }

    public static String getSecretKey() {
        return App.metaData(context, META_SECRET_KEY);
    }

    public static String getUid() {
        return orEmpty(user().getLoginInfo().getUid());
    }

    public static String getToken() {
        return orEmpty(user().getLoginInfo().getToken());
    }

    public static String getCurrentClientId() {
        return orEmpty(user().getUserInfo().getAccount());
    }

    public static long getTime() {
        return System.currentTimeMillis();
    }

    private static UserProvider user() {
        return OperateProvider.getInstance().getUserManager();
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }

    /**
     * The IM client of this process and its connection state.
     */
    public static class Client {
        public volatile State state = State.OFFLINE;

        public State getState() {
            return state;
        }

        public void release() {
            state = State.OFFLINE;
            synchronized (ImProvider.class) {
                // Stops an older client that was already replaced from clearing the newer one.
                if (client == this) {
                    client = null;
                }
            }
        }
    }
}
