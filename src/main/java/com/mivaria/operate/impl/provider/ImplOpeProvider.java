/*
 * Holds the plug-in's shared state in one eager singleton: load status, configuration, the
 * one-second time machine, and helpers that rebuild request params and the user from the host on
 * every call. init() posts the common params to conf-dllInit and, on success, restarts the time
 * machine with no observers. Initializer then tracks whether the game activity is resumed, which
 * is what the time machine calls active.
 */
package com.mivaria.operate.impl.provider;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.mivaria.operate.account.userinfo.UserProvider;
import com.mivaria.operate.dll.DLLImplApk;
import com.mivaria.operate.provider.OperateProvider;
import com.mivaria.operate.support.AlContext;
import com.mivaria.operate.support.AlListener;
import com.mivaria.operate.support.AlLog;
import com.mivaria.operate.support.network.Request;

import java.util.HashMap;
import java.util.Map;

/**
 * The plug-in side of {@link OperateProvider}: its configuration, base info, common params, the
 * user, the game activity and the shared time machine.
 */
public class ImplOpeProvider {

    /**
     * IDLE until the first init, LOADING while its request is out, then SUCCESS or FAILED from the
     * reply.
     */
    public enum Status { IDLE, LOADING, SUCCESS, FAILED }

    private static final ImplOpeProvider INSTANCE = new ImplOpeProvider();

    public volatile Status status = Status.IDLE;
    public volatile ImplConfigModel configModel;
    public final ImplTimeMachine timeMachine = new ImplTimeMachine(1L);
    public final BaseInfo baseInfo = new BaseInfo();
    public final CommonParams commonParams = new CommonParams();
    public final Initializer initializer = new Initializer();
    /** Whether the game activity is resumed; kept by the lifecycle watch. */
    public volatile boolean gameResumed;

    public static ImplOpeProvider getInstance() {
        return INSTANCE;
    }

    /** Loads the plug-in configuration; on success the shared time machine starts afresh. */
    public void init(AlListener<ImplConfigModel> callback) {
        // Set before the post, so a status read during the request sees LOADING.
        status = Status.LOADING;
        Request.post()
                .api(ImplApiProvider.url("conf-dllInit"))
                .body(getCommonParams().build())
                .execute(ImplConfigModel.class, result -> {
                    // A failed init also drops the configuration of any earlier init.
                    configModel = result.success() ? result.data() : null;
                    if (result.success()) {
                        status = Status.SUCCESS;
                        // a new session: observers of an earlier one go with it
                        timeMachine.stop();
                        // Clearing drops tasks from the earlier session, such as a pending
                        // RecallBanner request.
                        timeMachine.observers.clear();
                        timeMachine.start();
                    } else {
                        status = Status.FAILED;
                        AlLog.e("[DLLProvider] init failed: %s", result.message());
                    }
                    callback.onFinished(result);
                });
    }

    public Status getStatus() {
        return status;
    }

    public ImplConfigModel getConfigModel() {
        return configModel;
    }

    public BaseInfo getBaseInfo() {
        return baseInfo;
    }

    public Initializer getInitializer() {
        return initializer;
    }

    public CommonParams getCommonParams() {
        return commonParams;
    }

    public ImplTimeMachine timeMachine() {
        return timeMachine;
    }

    /**
     * Read from the host each time, so it follows the current game activity.
     */
    public Activity activity() {
        return DLLImplApk.singleton().getProvider().gameActivity();
    }

    public boolean isActive() {
        return gameResumed;
    }

    /** Built from the host on each call: its token and the SDK's logged-in user. */
    public ImplUserModel user() {
        ImplUserModel user = new ImplUserModel();
        UserProvider um = OperateProvider.getInstance().getUserManager();
        // str turns each null from the host into an empty string, which keeps ImplUserModel's
        // no-null rule.
        user.token = str(DLLImplApk.singleton().getProvider().getToken());
        user.uid = str(um.getLoginInfo().getUid());
        user.account = str(um.getUserInfo().getAccount());
        return user;
    }

    static String str(String s) {
        return s == null ? "" : s;
    }

    /** The host's common request params plus the plug-in version. */
    public static class CommonParams {
        public Map<String, String> build() {
            // Copied into a new map on each call, so callers may add keys such as token or uid
            // without touching the host's params.
            Map<String, String> params = new HashMap<>(OperateProvider.getInstance().getCommonParams());
            // Put after the copy, so it overrides any dll_version the host sends.
            params.put("dll_version", DLLImplApk.singleton().getVersionSymbol());
            return params;
        }
    }

    /** The params every load report and tracking event carries: the common ones and the uid. */
    public static class BaseInfo {
        public Map<String, String> toMap() {
            Map<String, String> map = INSTANCE.getCommonParams().build();
            map.put("uid", INSTANCE.user().uid);
            return map;
        }

        @Override
        public String toString() {
            return String.valueOf(toMap());
        }
    }

    public static class Initializer implements Application.ActivityLifecycleCallbacks {
        /**
         * The application the callbacks are registered on; it guards against registering twice.
         */
        private Application watched;

        /** Starts watching the game activity's lifecycle for the time machine's "active". */
        public void onInitSuccess() {
            // init runs from the live game activity, so it counts as resumed until it pauses
            INSTANCE.gameResumed = true;
            Application app = (Application) AlContext.appContext();
            // A repeated init success registers nothing new, so each lifecycle event is handled
            // once.
            if (app == watched) return;
            watched = app;
            app.registerActivityLifecycleCallbacks(this);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // Other activities of the app are ignored; the test is identity with the host's
            // current game activity.
            if (activity == INSTANCE.activity()) INSTANCE.gameResumed = true;
        }

        @Override
        public void onActivityPaused(Activity activity) {
            if (activity == INSTANCE.activity()) INSTANCE.gameResumed = false;
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle state) {}

        @Override
        public void onActivityStarted(Activity activity) {}

        @Override
        public void onActivityStopped(Activity activity) {}

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle state) {}

        @Override
        public void onActivityDestroyed(Activity activity) {}
    }
}
