/*
 * Holds the current user's login, user, platform-user and role data in memory, persists most of it
 * through SdkSerialize, and notifies Observable subscribers with a LoginStatus value. Role info is
 * saved separately in SdkPreference as JSON under ROLE_INFO_KEY plus the account. setUserInfo must
 * come before setRoleInfo for a role to be saved, and a new user info reloads that account's role.
 * logout deletes the saved role and writes empty entities through SdkSerialize, while resetAll
 * only clears memory.
 */
package com.mivaria.operate.account.userinfo;

import android.text.TextUtils;

import com.mivaria.operate.account.dialog.LoginEntity;
import com.mivaria.operate.report.EventReport;
import com.mivaria.operate.support.AlLog;
import com.mivaria.operate.support.persist.SdkPreference;
import com.mivaria.operate.support.persist.SdkSerialize;

import java.util.Observable;

import org.json.JSONObject;

/**
 * Provide Current User Data
 */
public class UserProvider extends Observable {

    /**
     * Prefix for the per-account role key. Account "u1" gives "sdk_role_info_keyu1".
     */
    public static final String ROLE_INFO_KEY = "sdk_role_info_key";

    /**
     * volatile makes each swap of a reference visible to other threads. It does not make the
     * read-modify-write steps in setToken atomic.
     */
    public volatile UserInfoEntity userInfo;
    public volatile PlatformUserInfoEntity platformUserInfo;
    public volatile LoginEntity loginInfo;
    public volatile RoleInfoEntity roleInfo;

    /**
     * Not persisted. It is kept in memory only, unlike the other fields.
     */
    public String server;

    public UserProvider() {
        userInfo = new UserInfoEntity();
        platformUserInfo = new PlatformUserInfoEntity();
        loginInfo = new LoginEntity();
        roleInfo = new RoleInfoEntity();
    }

    /**
     * loadRoleInfo runs after the assignment, so the role always matches the new account or is
     * reset to empty.
     */
    public void setUserInfo(UserInfoEntity userInfo) {
        this.userInfo = userInfo;
        SdkSerialize.serialize(userInfo);
        loadRoleInfo();
    }

    public LoginEntity getLoginInfo() {
        return loginInfo;
    }

    public PlatformUserInfoEntity getPlatformUserInfo() {
        return platformUserInfo;
    }

    public RoleInfoEntity getRoleInfo() {
        return roleInfo;
    }

    /**
     * An unset or empty server is reported as "0".
     */
    public String getServer() {
        if (TextUtils.isEmpty(server)) {
            return "0";
        }
        return server;
    }

    public UserInfoEntity getUserInfo() {
        return userInfo;
    }

    /**
     * A missing account, a missing saved role or any parse error leaves roleInfo as a new empty
     * RoleInfoEntity. Errors are logged, not thrown.
     */
    public final void loadRoleInfo() {
        String uAccount = userInfo.getAccount();
        if (!TextUtils.isEmpty(uAccount)) {
            try {
                String savedRole = SdkPreference.get(ROLE_INFO_KEY + uAccount, "");
                if (!TextUtils.isEmpty(savedRole)) {
                    JSONObject roleJson = new JSONObject(savedRole);
                    roleInfo = new RoleInfoEntity();
                    roleInfo.setRoleId(roleJson.optString("roleId", ""));
                    roleInfo.setServerId(roleJson.optString("serverId", ""));
                    roleInfo.setRoleName(roleJson.optString("roleName", ""));
                    roleInfo.setServerName(roleJson.optString("serverName", ""));
                    roleInfo.setRoleLevel(roleJson.optString("roleLevel", ""));
                    return;
                }
            } catch (Throwable t) {
                AlLog.e(t, "load role info failed: %s", t.getMessage());
            }
        }
        roleInfo = new RoleInfoEntity();
    }

    /**
     * setChanged is required because Observable.notifyObservers does nothing unless the changed
     * flag is set. The same applies to notifyLogin and notifyLogout.
     */
    public void notifyAccountChange() {
        setChanged();
        notifyObservers(LoginStatus.onAccountChange);
    }

    public void notifyLogin() {
        setChanged();
        notifyObservers(LoginStatus.onLogin);
    }

    public void notifyLogout() {
        setChanged();
        notifyObservers(LoginStatus.onLogout);
    }

    /**
     * Unlike logout, this touches no persisted data and no role preference.
     */
    public void resetAll() {
        loginInfo = new LoginEntity();
        userInfo = new UserInfoEntity();
        platformUserInfo = new PlatformUserInfoEntity();
        roleInfo = new RoleInfoEntity();
    }

    public void resetUserInfo() {
        this.userInfo = new UserInfoEntity();
    }

    @Override
    public String toString() {
        return
            "UserProvider{"
                + "  uAccount" + userInfo.getAccount()
                + ", uToken=" + userInfo.getToken()
                + ", nick=" + platformUserInfo.getNick()
                + ", avatar=" + platformUserInfo.getAvatar()
                + ", uid=" + loginInfo.getUid()
                + ", ptToken=" + loginInfo.getToken()
                + ", isRegister=" + loginInfo.isRegister()
                + ", mServer=" + server
                + " }";
    }


    public void setServer(String server) {
        this.server = server;
    }


    /**
     * After persisting the login info, it signals EventReport that the login info changed.
     */
    public void setLoginInfo(LoginEntity loginInfo) {
        this.loginInfo = loginInfo;
        SdkSerialize.serialize(loginInfo);
        EventReport.onLoginInfoUpdated();
    }

    /**
     * The role is saved only when the current user has an account, so setUserInfo must come first
     * for the role to survive a reload.
     */
    public void setRoleInfo(RoleInfoEntity roleInfo) {
        this.roleInfo = roleInfo;
        // save role info
        String uAccount = userInfo.getAccount();
        if (!TextUtils.isEmpty(uAccount)) {
            saveRoleInfo(roleInfo, uAccount);
        }
    }

    /**
     * Missing role fields are left out of the JSON, and the matching optString calls in
     * loadRoleInfo turn them into "".
     */
    public final void saveRoleInfo(RoleInfoEntity info, String uAccount) {
        try {
            JSONObject jo = new JSONObject();
            jo.put("roleId", info.getRoleId());
            jo.put("serverId", info.getServerId());
            jo.put("roleName", info.getRoleName());
            jo.put("serverName", info.getServerName());
            jo.put("roleLevel", info.getRoleLevel());
            SdkPreference.set(ROLE_INFO_KEY + uAccount, jo.toString());
        } catch (Throwable t) {
            AlLog.e(t, "serialize role info failed: %s", t.getMessage());
        }
    }

    /**
     * When the in-memory login info has no token, the persisted LoginEntity is loaded first. The
     * new token is then applied to it and saved again.
     */
    public void setToken(String token) {
        if (TextUtils.isEmpty(loginInfo.getToken())) {
            loginInfo = SdkSerialize.deserialize(LoginEntity.class);
        }
        loginInfo.setToken(token);
        SdkSerialize.serialize(loginInfo);
    }

    public void setPlatformUserInfo(PlatformUserInfoEntity platformUserInfo) {
        this.platformUserInfo = platformUserInfo;
        SdkSerialize.serialize(platformUserInfo);
    }

    /**
     * The account is read before userInfo is replaced, because the role key depends on it.
     */
    public void logout() {
        // role
        String uAccount = userInfo.getAccount();
        if (!TextUtils.isEmpty(uAccount)) {
            SdkPreference.rm(ROLE_INFO_KEY + uAccount);
        }
        loginInfo = new LoginEntity();
        userInfo = new UserInfoEntity();
        platformUserInfo = new PlatformUserInfoEntity();
        roleInfo = new RoleInfoEntity();
        SdkSerialize.serialize(loginInfo, true);
        SdkSerialize.serialize(userInfo, true);
        SdkSerialize.serialize(platformUserInfo, true);
    }


    /**
     * Values passed to observers by the three notify methods.
     */
    @SuppressWarnings("unused")
    public enum LoginStatus {
        onLogin,
        onLogout,
        onAccountChange
    }
}
