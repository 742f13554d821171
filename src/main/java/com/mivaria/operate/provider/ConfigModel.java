/*
 * Holds the SDK configuration as nested parts filled from a reply. isSuccess accepts the reply,
 * then parse reads the login, popups, semConfig and accountSelector sections and the customer
 * service URL. A missing section is read as an empty object, so its flags become false and its
 * strings "". OperateProvider keeps the current instance and reads flags from it.
 */
package com.mivaria.operate.provider;

import com.mivaria.operate.support.network.ResponseModel;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The SDK configuration, loaded from {@code conf-init} at {@code TheeOperate.init}. Every part
 * keeps its defaults where the reply has none.
 */
public class ConfigModel implements ResponseModel {

    /**
     * Each part exists from construction, so readers find defaults even before parse runs.
     */
    public Login login = new Login();
    public Popups popups = new Popups();
    public SemConfig semConfig = new SemConfig();
    public AccountSelector accountSelector = new AccountSelector();
    public String customerServiceUrl;

    @Override
    public boolean isSuccess(int httpCode, JSONObject body) {
        // Needs HTTP 200 and a body code of 0; a body without a code reads as -1 and fails.
        return httpCode == 200 && body.optInt("code", -1) == 0;
    }

    @Override
    public void parse(JSONObject data) {
        JSONObject l = part(data, "login");
        login.silentProtocolCheck = l.optBoolean("silentProtocolCheck");
        login.packageLogin = l.optBoolean("packageLogin");
        login.storageLogin = l.optBoolean("storageLogin");
        login.vendingProtocolCheck = l.optBoolean("vendingProtocolCheck");
        login.protocol = l.optString("protocol");
        login.appLogo = l.optString("appLogo");
        JSONArray ways = l.optJSONArray("otherLogin");
        // The null test sits in the loop condition, so a missing otherLogin array adds nothing.
        // Entries are appended to the existing list, so each parse adds to what the instance
        // already holds.
        for (int i = 0; ways != null && i < ways.length(); i++) {
            login.otherLogin.add(ways.optString(i));
        }
        // optString makes this "" when the key is absent; it is null only before the first parse.
        customerServiceUrl = data.optString("customerServiceUrl");

        JSONObject p = part(data, "popups").optJSONObject("storagePermission");
        // Without the section, the popup keeps its current value, which is null on a fresh model.
        if (p != null) {
            popups.storagePermission = new StoragePermissionPopup();
            // The popup's strings are "" when their keys are missing.
            popups.storagePermission.button = p.optString("button");
            popups.storagePermission.title = p.optString("title");
            popups.storagePermission.message = p.optString("message");
        }

        JSONObject s = part(data, "semConfig");
        semConfig.bdEnabled = s.optBoolean("bdEnabled");
        semConfig.ttOaIdEnabled = s.optBoolean("ttOaIdEnabled");
        semConfig.gdtEnabled = s.optBoolean("gdtEnabled");
        semConfig.ksEnabled = s.optBoolean("ksEnabled");
        semConfig.gdtAppId = s.optString("gdtAppId");
        semConfig.gdtSecret = s.optString("gdtSecret");
        semConfig.ksAppId = s.optString("ksAppId");
        semConfig.ksAppName = s.optString("ksAppName");

        JSONObject a = part(data, "accountSelector");
        accountSelector.showDefaultAccount = a.optBoolean("showDefaultAccount");
        accountSelector.showRoles = a.optBoolean("showRoles");
        accountSelector.hideSwitchAccount = a.optBoolean("hideSwitchAccount");
        accountSelector.tipDisabled = a.optBoolean("tipDisabled");
    }

    /**
     * Never returns null, so parse can call opt methods on every section without checks.
     */
    private static JSONObject part(JSONObject data, String name) {
        JSONObject o = data.optJSONObject(name);
        return o == null ? new JSONObject() : o;
    }

    public static class Login {
        public boolean silentProtocolCheck;
        public boolean packageLogin;
        public boolean storageLogin;
        public boolean vendingProtocolCheck;
        /** The agreement text (with its links), shown by the login dialog and the protocol check. */
        public String protocol;
        public String appLogo;
        /** Other login ways; the login dialog offers "other login" only when there are some. */
        public ArrayList<String> otherLogin = new ArrayList<>();
    }

    public static class Popups {
        /** Null when the configuration has no explanation popup. */
        public StoragePermissionPopup storagePermission;
    }

    public static class StoragePermissionPopup {
        public String button;
        public String title;
        public String message;
    }

    public static class SemConfig {
        /**
         * Flags and ids from semConfig, false or "" when absent.
         */
        public boolean bdEnabled;
        public boolean ttOaIdEnabled;
        public boolean gdtEnabled;
        public boolean ksEnabled;
        public String gdtAppId;
        public String gdtSecret;
        public String ksAppId;
        public String ksAppName;
    }

    public static class AccountSelector {
        /**
         * Flags from accountSelector; OperateProvider reads hideSwitchAccount and tipDisabled.
         */
        public boolean showDefaultAccount;
        public boolean showRoles;
        public boolean hideSwitchAccount;
        public boolean tipDisabled;
    }
}
