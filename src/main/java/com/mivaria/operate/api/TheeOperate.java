/*
 * Static entry point the game calls. init stores the options, the application context and the
 * activity, then posts the conf-init request with the common params. Only when that request
 * answers does it store a configuration, start dist reporting and forward initImpl to the plug-in,
 * so the callback fires asynchronously after the round trip. Login, logout and the login check go
 * to the shared user manager.
 */
package com.mivaria.operate.api;

import android.app.Activity;
import android.text.TextUtils;

import com.mivaria.operate.account.Login;
import com.mivaria.operate.dll.DLLImplApk;
import com.mivaria.operate.provider.ApiProvider;
import com.mivaria.operate.provider.ConfigModel;
import com.mivaria.operate.provider.OperateProvider;
import com.mivaria.operate.report.dist.DistReporter;
import com.mivaria.operate.support.AlContext;
import com.mivaria.operate.support.AlListener;
import com.mivaria.operate.support.network.Request;

/**
 * The game-facing SDK.
 */
public class TheeOperate {

    /**
     * Starts as an empty Options, so getOptions never returns null before init; init then replaces
     * it with whatever the caller passed.
     */
    private static Options options = new Options();

    /**
     * Keeps the options and the app context, loads the SDK configuration, then starts the dist
     * reporters and the plug-in, whose init result goes to the callback.
     */
    public static void init(Activity activity, Options options, IOperate.Callback callback) {
        TheeOperate.options = options;
        AlContext.init(activity.getApplicationContext());
        OperateProvider.getInstance().attach(activity);
        Request.post()
                .api(ApiProvider.url("conf-init"))
                .body(OperateProvider.getInstance().getCommonParams())
                .execute(ConfigModel.class, result -> {
                    // A failed load leaves the defaults, so readers never see a null config.
                    OperateProvider.getInstance().setConfig(result.success() ? result.data() : new ConfigModel());
                    // Runs only after setConfig, so the reporters and the plug-in's initImpl see
                    // either the loaded or the default config.
                    DistReporter.loadSemConfigAndInit(activity);
                    invoke("initImpl", activity, callback);
                });
    }

    /** Passes a method to the plug-in. */
    public static Object invoke(String method, Activity activity, IOperate.Callback callback) {
        // Returns whatever the plug-in returns, or "{}" when it cannot be loaded.
        return DLLImplApk.singleton().invoke(new IOperate.Args(method, activity, callback));
    }

    public static void login(Activity activity, AlListener<Void> listener) {
        Login.getInstance().login(activity, listener);
    }

    public static void logout() {
        // Logout runs before the notification, so a listener that reads the user manager finds the
        // cleared state.
        OperateProvider.getInstance().getUserManager().logout();
        OperateProvider.getInstance().getUserManager().notifyLogout();
    }

    public static boolean isLogin() {
        // A null or an empty token both count as logged out.
        return !TextUtils.isEmpty(OperateProvider.getInstance().getUserManager().getUserInfo().getToken());
    }

    public static Options getOptions() {
        return options;
    }
}
