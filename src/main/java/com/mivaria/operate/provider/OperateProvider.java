/*
 * Holds the SDK's process-wide state in one eager singleton: the attached activity, the current
 * configuration, the user provider, device ids and in-memory flags. Request code takes
 * getCommonParams for every call. The package login info and the visitor id are kept in
 * SdkPreference, while the protocol and storage flags last only for the process.
 */
package com.mivaria.operate.provider;

import android.app.Activity;
import android.os.Build;
import android.provider.Settings;

import com.mivaria.operate.account.userinfo.UserProvider;
import com.mivaria.operate.api.TheeOperate;
import com.mivaria.operate.dll.DLLImplApk;
import com.mivaria.operate.support.AlContext;
import com.mivaria.operate.support.AlLog;
import com.mivaria.operate.support.persist.SdkPreference;

import java.io.IOException;
import java.util.HashMap;
import java.util.UUID;
import java.util.zip.ZipFile;

/**
 * The SDK's runtime state: the game activity, the configuration, the user, the device ids, the
 * common request parameters and the silent-login flags.
 */
public class OperateProvider {

    public static final String KEY_VID = "KEY_VID";
    public static final String KEY_PACKAGE_LOGIN_INFO = "KEY_PACKAGE_LOGIN_INFO";

    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static final OperateProvider INSTANCE = new OperateProvider();

    private final UserProvider userManager = new UserProvider();
    private final DeviceInfo deviceInfo = new DeviceInfo();
    /**
     * Null until attach is called.
     */
    private Activity activity;
    /** The defaults until conf-init answers, so a login right after init finds a config. */
    private ConfigModel config = new ConfigModel();
    private boolean protocolCheckSkipped;
    private boolean storagePermissionGranted;

    public static OperateProvider getInstance() {
        return INSTANCE;
    }

    /** Attaches the game activity. */
    public void attach(Activity activity) {
        this.activity = activity;
    }

    public Activity activity() {
        return activity;
    }

    public void setConfig(ConfigModel config) {
        this.config = config;
    }

    public ConfigModel getConfig() {
        return config;
    }

    public UserProvider getUserManager() {
        return userManager;
    }

    public boolean isSwitchAccountHidden() {
        return config.accountSelector.hideSwitchAccount;
    }

    public boolean isTipDisabled() {
        return config.accountSelector.tipDisabled;
    }

    /** A fresh map of the parameters every request carries. */
    public HashMap<String, String> getCommonParams() {
        // A new map on each call, so a caller may add its own keys without changing anyone else's
        // map.
        HashMap<String, String> params = new HashMap<>();
        params.put("game_id", TheeOperate.getOptions().getGameId());
        params.put("channel_id", deviceInfo.channelId());
        params.put("pkg", AlContext.appContext().getPackageName());
        params.put("sdk_version", DLLImplApk.VERSION_SYMBOL);
        params.put("model", Build.MODEL);
        params.put("os_version", Build.VERSION.RELEASE);
        return params;
    }

    public void skipProtocolCheck() {
        // Nothing sets the flag back, so once skipped the check stays off until the process ends.
        protocolCheckSkipped = true;
    }

    public boolean needsProtocolCheck() {
        return !protocolCheckSkipped;
    }

    public boolean isStoragePermissionGranted() {
        return storagePermissionGranted;
    }

    public void setStoragePermissionGranted(boolean granted) {
        // Kept only in memory; a new process starts with false.
        storagePermissionGranted = granted;
    }

    /**
     * The package login info, JSON such as {"authCode":"…"}: the stored one, else the comment of the
     * app's own APK, where the sub-package carries it; "" when there is none.
     */
    public String packageLoginInfo() {
        String info = SdkPreference.get(KEY_PACKAGE_LOGIN_INFO, "");
        // A stored value wins and the APK comment is only a fallback; reading the comment does not
        // store it.
        if (!info.isEmpty()) {
            return info;
        }
        // sourceDir is the installed base APK. try-with-resources closes it on every path, and a
        // read failure gives "".
        try (ZipFile apk = new ZipFile(AlContext.appContext().getApplicationInfo().sourceDir)) {
            return apk.getComment() == null ? "" : apk.getComment();
        } catch (IOException e) {
            AlLog.e(e, "[OperateProvider] read the APK comment failed");
            return "";
        }
    }

    public void setPackageLoginInfo(String info) {
        SdkPreference.set(KEY_PACKAGE_LOGIN_INFO, info);
    }

    public DeviceInfo deviceInfo() {
        return deviceInfo;
    }

    /** The device's identifiers. */
    public static class DeviceInfo {

        /** The OAID, "" where the device gives none. */
        public String oaId() {
            return "";
        }

        public String androidId() {
            return Settings.Secure.getString(AlContext.appContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        /** A visitor id, made once and kept. */
        public String vid() {
            String vid = SdkPreference.get(KEY_VID, "");
            // The first call stores a random UUID, a 36-character string, and every later call
            // returns that same stored value.
            if (vid.isEmpty()) {
                vid = UUID.randomUUID().toString();
                SdkPreference.set(KEY_VID, vid);
            }
            return vid;
        }

        public String channelId() {
            // Taken from TheeOperate's options each time, not cached.
            return TheeOperate.getOptions().getChannelId();
        }
    }
}
