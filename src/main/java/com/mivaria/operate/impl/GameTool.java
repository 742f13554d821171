/*
 * Holds one shared set of game tools (provider, clicker, speedup, floater) and drives their
 * lifecycle. start asks the provider to load the tool configuration. When a configuration arrives,
 * it shows the floater, applies the speedup settings, and reports 0 to the callback. The getters
 * build JSON views of the loaded configuration, and destroy releases speedup before leaving
 * clicker mode. The native implementation object is created on demand and replaced on each
 * createImpl call.
 */
package com.mivaria.operate.impl;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.mivaria.operate.api.IOperate;
import com.mivaria.operate.dll.WebClient.WebEngineConf;
import com.mivaria.operate.impl.clicker.ClickerController;
import com.mivaria.operate.impl.clicker.ClickerFinishReport;
import com.mivaria.operate.impl.floater.Floater;
import com.mivaria.operate.impl.floater.FloaterConfig;
import com.mivaria.operate.impl.provider.GameToolConf;
import com.mivaria.operate.impl.provider.GameToolProvider;
import com.mivaria.operate.impl.report.ImplEventId;
import com.mivaria.operate.impl.speedup.Speedup;
import com.mivaria.operate.impl.speedup.SpeedupConfig;
import com.mivaria.operate.impl.speedup.SpeedupNative;
import com.mivaria.operate.impl.support.DLLJson;
import com.mivaria.operate.impl.support.DLLRes;
import com.mivaria.operate.impl.support.DLLToast;
import com.mivaria.operate.support.AlContext;
import com.mivaria.operate.support.AlLog;
import com.mivaria.operate.support.Res;

import org.json.JSONObject;

/**
 * 游戏工具聚合门面，统一管理极速模式、连点器、悬浮窗等工具的生命周期。
 *
 * <p>核心流程：
 * <ol>
 *   <li>{@link #start(Activity, IOperate.Callback)} — 初始化所有工具</li>
 *   <li>{@link #destroy(Activity)} — 释放极速模式并退出连点器模式</li>
 * </ol>
 *
 * <p>通过单例 {@link #INSTANCE} 全局访问。
 */
public class GameTool {

    /** 单例 */
    public static final GameTool INSTANCE = new GameTool();

    /** 配置提供者 */
    public final GameToolProvider provider = new GameToolProvider();
    /** 连点器控制器 */
    public final ClickerController clicker = new ClickerController();
    /** 极速模式 */
    public final Speedup speedup = new Speedup();
    /** 悬浮窗 */
    public final Floater floater = new Floater();

    /** 原生实现对象 */
    public OperateImplNative operateImpl;

    /** 获取单例 */
    public static GameTool getInstance() {
        return INSTANCE;
    }

    /**
     * 创建 Native 实现对象。
     *
     * <p>由 {@link OperateImpl#invoke} 在收到 newImplNative 指令时调用。
     *
     * @param args 包含回调
     * @return OperateImplNative 实例
     */
    public OperateImplNative createImpl(IOperate.Args args) {
        // Each call replaces the stored object, so getOperateImpl returns the most recently
        // created one.
        operateImpl = new OperateImplNative(args.callback());
        return operateImpl;
    }

    /** 获取配置提供者 */
    public GameToolProvider getProvider() {
        return provider;
    }

    /** 获取极速模式实例 */
    public Speedup getSpeedup() {
        return speedup;
    }

    /** 获取连点器控制器 */
    public ClickerController getClicker() {
        return clicker;
    }

    /** 获取悬浮窗实例 */
    public Floater getFloater() {
        return floater;
    }

    /** 获取当前 Native 实现对象 */
    public OperateImplNative getOperateImpl() {
        return operateImpl;
    }

    /**
     * 启动游戏工具（加载配置后初始化各模块）。
     *
     * @param activity 游戏 Activity
     * @param callback 启动结果回调
     */
    public void start(Activity activity, IOperate.Callback callback) {
        // The callback gets 0 after the floater and speedup are set up, or 3 when the loaded
        // config is null.
        provider.load(gameToolConf -> {
            if (gameToolConf != null) {
                // 显示悬浮窗
                showFloater(activity, gameToolConf.floaterConfig);
                // 应用极速模式配置
                applySpeedupConfig(activity);
                callback.onResult(0);
            } else {
                // 配置为空时回调失败码
                callback.onResult(3);
            }
        });
        // This runs right after load is called, not inside its callback, so it does not wait for
        // or depend on the configuration.
        ClickerFinishReport.getInstance().report();
    }

    /**
     * 退出连点器模式。
     */
    public void destroyClicker() {
        // This is the same exit call that destroy makes, but without releasing speedup.
        clicker.exitClickerMode(true, true, 0);
    }

    /** 获取当前游戏工具开关状态，配置为空时返回空对象 */
    public JSONObject getSpeedupState() {
        GameToolConf config = provider.getConfig();
        if (config != null) {
            // SpeedupSwitch needs both the config flag and a non-x86 ABI. For example, speedup
            // enabled on an x86_64 device reports false.
            return new DLLJson()
                    .put("SpeedupSwitch", config.speedupConfig.enabled && isNonX86Abi())
                    .put("ClickerSwitch", config.clickerConfig.enabled)
                    .put("FloatSwitch", config.floaterConfig.enabled)
                    .build();
        } else {
            return new JSONObject();
        }
    }

    /** 获取加速信息，配置为空时返回空对象 */
    public JSONObject getSpeedupInfo() {
        Context context = AlContext.appContext();
        GameToolConf config = provider.getConfig();
        if (config != null) {
            return new DLLJson()
                    .put("speedup_enabled", config.speedupConfig.enabled && speedup.isAvailable(context))
                    .put("speedup_badge_icon", config.badgeIcon)
                    .build();
        } else {
            return new JSONObject();
        }
    }

    /** 当前设备是否为非 x86 ABI；x86 设备不开放极速模式开关 */
    public final boolean isNonX86Abi() {
        String abi = SpeedupNative.getPreferredABI(AlContext.appContext());
        // A substring match, so both "x86" and "x86_64" count as x86, while "arm64-v8a" returns
        // true.
        return !abi.contains("x86");
    }

    /**
     * 销毁游戏工具，释放所有资源。
     *
     * @param activity 游戏 Activity
     */
    public void destroy(Activity activity) {
        speedup.release(activity);
        // Speedup is released before clicker mode is exited. This is the same exitClickerMode call
        // that destroyClicker makes.
        clicker.exitClickerMode(true, true, 0);
    }

    /**
     * 根据配置应用极速模式；未启用时关闭 WebView 加速。
     *
     * @param activity 当前 Activity
     */
    public final void applySpeedupConfig(Activity activity) {
        // The loaded config must be non-null here. start calls this only after checking that.
        SpeedupConfig speedupConfig = getInstance().getProvider().getConfig().speedupConfig;
        // 显示启动提示
        if (speedupConfig.showToast && !TextUtils.isEmpty(speedupConfig.toastText)) {
            DLLToast.show(speedupConfig.toastText);
        }

        if (speedupConfig.enabled) {
            // 极速模式
            if (speedup.isAvailable(activity)) {
                // 自动启动极速模式
                if (speedupConfig.autoStart) {
                    // The trigger attribute is set to the startup string only on the
                    // automatic-start path, before start is called.
                    ImplEventId.EventAttribute.trigger = DLLRes.getString(Res.string("thee_ope_event_str_start_up"));
                    speedup.start(activity);
                }
                // 打开极速模式
                if (speedupConfig.autoOpen) {
                    speedup.open(activity, null, null);
                }
            }
        } else {
            // When speedup is enabled but unavailable, neither branch runs and the WebView speedup
            // setting is left unchanged.
            WebEngineConf.getInstance().setIsWebSpeedUp(false);
        }
    }

    public final void showFloater(Activity activity, FloaterConfig config) {
        floater.show(activity, config);

        // 设置悬浮窗异常回调
        floater.setOnExceptionListener(e -> {
            AlLog.e(e, "[GT] floater exception: %s", e.getMessage());
        });
    }
}
