/*
 * Dispatches string-named calls from the loaded implementation to game tools, popups and lifecycle
 * notifications. initImpl asks ImplOpeProvider to initialize. On success it runs the initializer,
 * starts GameTool, registers the download window, requests the trial popup, signals foreground and
 * watches for logins. destroyImpl undoes those steps. After every init result, reportImpl posts
 * base info, installs the tracker committer and sends a loading event. invoke returns "{}" unless
 * the method yields its own value.
 */
package com.mivaria.operate.impl;

import android.app.Activity;
import android.text.TextUtils;

import com.mivaria.operate.account.userinfo.UserProvider;
import com.mivaria.operate.api.IOperate;
import com.mivaria.operate.dll.DLLImplApk;
import com.mivaria.operate.impl.intercept.TrialPlayInterceptController;
import com.mivaria.operate.impl.main.ImplLifecycle;
import com.mivaria.operate.impl.message.review.DownloadGameWindow;
import com.mivaria.operate.impl.provider.ImplApiProvider;
import com.mivaria.operate.impl.provider.ImplConfigModel;
import com.mivaria.operate.impl.provider.ImplOpeProvider;
import com.mivaria.operate.provider.OperateProvider;
import com.mivaria.operate.support.AlLog;
import com.mivaria.operate.support.network.Request;
import com.mivaria.operate.support.track.TrackEvent;
import com.mivaria.operate.support.track.Tracker;


import java.util.Map;
import java.util.Observer;

public class OperateImpl implements IOperate {

    /**
     * This one notifier is shared by init, destroy and the login observer, so the foreground and
     * background signals from all three go through it.
     */
    private final ImplLifecycle mImplLifecycle = new ImplLifecycle();

    /** On a login, asks again with the player's token; the background pass first drops what was asked without one. */
    private final Observer mLoginObserver = (o, arg) -> {
        if (arg == UserProvider.LoginStatus.onLogin) {
            TrialPlayInterceptController.requestPopup();
            mImplLifecycle.notifyBackground();
            mImplLifecycle.notifyForeground();
        }
    };

    /**
     * 初始化实现层。
     * <ol>
     *   <li>通过 {@link ImplOpeProvider#getInstance()} 获取提供者并初始化配置</li>
     *   <li>初始化成功后启动 GameTool 等模块，失败时回调结果</li>
     * </ol>
     *
     * @param args 方法调用参数，包含 Activity 和回调
     */
    private void initImpl(Args args) {
        // 获取实现层提供者并初始化配置
        ImplOpeProvider provider = ImplOpeProvider.getInstance();
        provider.init(result -> {
            AlLog.v(
                    "[DLL-%s] After DLLImplProvider init: %s, %s, %s",
                    DLLImplApk.singleton().getVersionSymbol(),
                    provider.getStatus(), provider.getConfigModel(), provider.getBaseInfo()
            );

            if (result.success()) {
                // The provider's initializer is told of success before any tool starts.
                provider.getInitializer().onInitSuccess();
                // 启动游戏工具（悬浮窗、极速模式等）
                GameTool.getInstance().start(args.activity(), args.callback());
                DownloadGameWindow.register();
                // 通知试玩弹窗控制器请求弹窗
                TrialPlayInterceptController.requestPopup();
                mImplLifecycle.notifyForeground();
                // Observable keeps one registration per observer, so a second init adds none.
                OperateProvider.getInstance().getUserManager().addObserver(mLoginObserver);
            } else {
                // 初始化失败
                args.callback().onResult(result);
            }

            // 上报 DLL 加载埋点
            reportImpl();
        });
    }

    private void reportImpl() {
        // dllReport
        Map<String, String> baseParams = ImplOpeProvider.getInstance().getBaseInfo().toMap();
        // The base info map is posted as the body to the dllReport endpoint, and no response is
        // read.
        Request.post()
                .api(ImplApiProvider.url("conf-dllReport"))
                .body(baseParams)
                .commit();

        // 打点
        Tracker.setCommitter(new TrackEvent.Committer() {

            // The default URL is used when there is no config model or its track URL is empty.
            public static final String REPORT_URL = "https://events.example/c.jpg";

            @Override
            public void commit(Map<String, String> param) {
                ImplConfigModel model = ImplOpeProvider.getInstance().getConfigModel();
                Map<String, String> baseParams = ImplOpeProvider.getInstance().getBaseInfo().toMap();
                // Event parameters are put after the base info, so when a key is shared the
                // event's value wins.
                baseParams.putAll(param);

                String url = REPORT_URL;
                if (model != null && !TextUtils.isEmpty(model.trackConfig.url)) {
                    url = model.trackConfig.url;
                }

                Request.get().api(url).params(baseParams).commit();
            }
        });

        // 上报动态加载成功事件
        Tracker.make("dynamic_loading_success").commit();
    }

    /**
     * The steps mirror initImpl's success path in reverse concerns: tools, window, popup
     * countdown, lifecycle, login observer.
     */
    private void destroyImpl(Args args) {
        GameTool.getInstance().destroy(args.activity());
        DownloadGameWindow.unregister();
        TrialPlayInterceptController.cancelCountdown();
        mImplLifecycle.notifyBackground();
        OperateProvider.getInstance().getUserManager().deleteObserver(mLoginObserver);
    }

    @Override
    public Object invoke(Args args) {
        String versionSymbol = DLLImplApk.singleton().getVersionSymbol();
        // This activity is only logged. The dispatched methods use args.activity() instead.
        Activity activity = DLLImplApk.singleton().getProvider().gameActivity();

        AlLog.v("[DLLImpl %s] invoke method: %s, game activity: %s", versionSymbol, args, activity);

        switch (args.method()) {
            case "initImpl":
                initImpl(args);
                break;
            case "destroyImpl":
                destroyImpl(args);
                break;
            case "newImplNative":
                // This returns the new native object instead of "{}".
                return GameTool.getInstance().createImpl(args);
            case "destroyClicker":
                // 销毁连点器
                GameTool.getInstance().destroyClicker();
                break;
            case "forceShowHideFloatWindow":
                // 显示/隐藏悬浮窗
                if (GameTool.getInstance().getFloater() != null) {
                    GameTool.getInstance().getFloater().forceShowHide(args.activity());
                }
                break;
            case "getSpeedupState":
                // 获取加速状态
                return GameTool.getInstance().getSpeedupInfo();
            default:
                AlLog.v("[DLLImpl] method '%s' not support", args.method());
                break;
        }

        // Void-style methods and unknown methods all return the string "{}".
        return "{}";
    }
}
