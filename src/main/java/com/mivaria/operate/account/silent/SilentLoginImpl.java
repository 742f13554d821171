/*
 * Chooses and runs a silent login path, then reports the outcome through
 * Login.getInstance().dispatchResult. start runs an optional protocol check, then
 * checkStoragePermission, which settles the storage-permission flag and calls dispatchLogin.
 * dispatchLogin tries package login first, then vending login, then login from stored auth data.
 * startLogin is a shorter entry point that goes only to vending login. Each path also sets static
 * EventId.EventAttribute fields, which tag the login for event reporting.
 */
package com.mivaria.operate.account.silent;

import android.Manifest;
import android.os.Build;
import android.text.TextUtils;

import com.m.channel.XBoxUtils;
import com.mivaria.operate.account.Login;
import com.mivaria.operate.account.StorageUtils;
import com.mivaria.operate.account.dialog.LoginPresenter;
import com.mivaria.operate.component.OperateActivity;
import com.mivaria.operate.main.ApiMain;
import com.mivaria.operate.protocol.ProtocolModel;
import com.mivaria.operate.provider.ConfigModel;
import com.mivaria.operate.provider.OperateProvider;
import com.mivaria.operate.report.EventId;
import com.mivaria.operate.support.AlChecker;
import com.mivaria.operate.support.AlResult;
import com.mivaria.operate.support.Res;
import com.mivaria.operate.support.app.AbsActivity;
import com.mivaria.operate.support.app.AbsDialog;
import com.mivaria.operate.support.app.ConfirmDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class SilentLoginImpl {

    /**
     * Set only by start. dispatchLogin, checkStoragePermission and loginByPackage read it, so
     * start must run before any of them.
     */
    public SilentLoginConditions conditions;

    /**
     * When the silentProtocolCheck config flag is off, protocol handling is skipped and the flow
     * goes directly to the permission step.
     */
    public void start(SilentLoginConditions conditions) {
        this.conditions = conditions;
        if (OperateProvider.getInstance().getConfig().login.silentProtocolCheck) {
            //当需要进行协议校验
            EventId.EventAttribute.policyAuth = Res.getString(Res.string("thee_ope_event_id_policy_auth_login"));
            ProtocolModel.onProtocolGrantedCheck(OperateProvider.getInstance().activity(), result -> {
                if (result.success()) {
                    checkStoragePermission();
                } else if (result.code() == 5) {
                    ApiMain.tracePrompt(
                            OperateProvider.getInstance().activity(),
                            Res.string("thee_ope_cloud_quick_trace_protocol"),
                            Res.string("thee_ope_cloud_quick_from_silent_login_protocol_aborted"),
                            Res.string("thee_ope_cloud_quick_prompt_protocol")
                    );

                } else {
                    // Any other failure ends the flow with result code 1 and the check's message.
                    Login.getInstance().dispatchResult(new AlResult<Void>(1, false, result.message()));
                }
            });
        } else {
            // Marks the protocol check as skipped on the provider before continuing.
            OperateProvider.getInstance().skipProtocolCheck();
            checkStoragePermission();
        }
    }

    /**
     * Order of preference: package login when configured, otherwise vending login if conditions
     * allow it. Storage login follows only when it is enabled and permission was granted.
     * Otherwise the flow fails with code 3.
     */
    public final void dispatchLogin() {
        ConfigModel.Login model = OperateProvider.getInstance().getConfig().login;
        boolean packageLogin = model.packageLogin;  //分包登录
        boolean storageLogin = model.storageLogin;//存储文件登录
        if (packageLogin) {
            //分包登录
            loginByPackage();
        } else {
            if (conditions.canLoginByVending()) {
                loginByVending();
            } else if (storageLogin && OperateProvider.getInstance().isStoragePermissionGranted()) {
                //本地文件登录
                loginByStorage();
            } else {
                //本地文件登录也不支持的时候
                Login.getInstance().dispatchResult(new AlResult<Void>(3, false, Res.getString(Res.string("thee_ope_account_validate_login_failure"))));
            }
        }
    }

    /**
     * Reads the SDK storage slot first and falls back to the PLATFORM slot only when the first
     * message is empty. storageStatus is rewritten so the report names the slot that was actually
     * used.
     */
    public void loginByStorage() {
        EventId.EventAttribute.loginType = Res.getString(Res.string("thee_ope_event_id_login_storage"));
        EventId.EventAttribute.storageStatus = Res.getString(Res.string("thee_ope_report_storage_status_sdk"));
        StorageUtils.read(StorageUtils.SDK, result -> {
            if (TextUtils.isEmpty(result.message())) {
                EventId.EventAttribute.storageStatus = Res.getString(Res.string("thee_ope_report_storage_status_platform"));
                // The PLATFORM result is passed on even if it is also empty. No further fallback
                // follows.
                StorageUtils.read(StorageUtils.PLATFORM, r1 -> loginWithStorageAuth(r1.message()));
            } else {
                loginWithStorageAuth(result.message());
            }
        });
    }

    /**
     * Opens a translucent activity hosting AppSilentLoginFragment with transitions off. This
     * method dispatches no result itself.
     */
    public final void loginByVending() {
        EventId.EventAttribute.loginType = Res.getString(Res.string("thee_ope_event_id_login_vending"));
        new AbsActivity.Launcher(OperateProvider.getInstance().activity(), OperateActivity.class)
            .fragment(AppSilentLoginFragment.class).theme(Res.style("thee.Operate.Theme.Activity.Translucent")).useTransition(false).start();
    }

    /**
     * The permission outcome is stored on the provider, so dispatchLogin and loginByPackage can
     * see it when they decide on storage login.
     */
    public final void requestPermission() {
        new AbsActivity.Launcher(OperateProvider.getInstance().activity(), OperateActivity.class).fragment(PermissionFragment.class).theme(Res.style("thee.Operate.Theme.Activity.Translucent")).start();
        PermissionFragment.setCallback(result -> {
            OperateProvider.getInstance().setStoragePermissionGranted(result.success());
            dispatchLogin(); //权限同意和不同意都发起默认登录
        });
    }

    //开始一键登录，协议校验
    public void startLogin() {
        // Unlike start, this needs both the config flag and needsProtocolCheck. It goes straight
        // to vending login and skips the storage permission step.
        if (OperateProvider.getInstance().getConfig().login.vendingProtocolCheck && OperateProvider.getInstance().needsProtocolCheck()) {
            //当需要进行协议校验
            EventId.EventAttribute.policyAuth = Res.getString(Res.string("thee_ope_event_id_policy_auth_login"));
            ProtocolModel.onProtocolGrantedCheck(OperateProvider.getInstance().activity(), result -> {
                if (result.success()) {
                    loginByVending();
                } else if (result.code() == 5) {
                    ApiMain.tracePrompt(
                            OperateProvider.getInstance().activity(),
                            Res.string("thee_ope_cloud_quick_trace_protocol"),
                            Res.string("thee_ope_cloud_quick_from_silent_login_protocol_aborted"),
                            Res.string("thee_ope_cloud_quick_prompt_protocol")
                    );
                } else {
                    Login.getInstance().dispatchResult(new AlResult<Void>(1, false, result.message()));
                }
            });
        } else {
            OperateProvider.getInstance().skipProtocolCheck();
            loginByVending();
        }
    }

    /**
     * Only API levels 23 to 28 need a runtime check here. Permission counts as granted only when
     * read and write storage are both declared and both granted.
     */
    public final void checkStoragePermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Android 6 至 9 需要判断存储权限
            if (conditions.isPermissionDeclared(Manifest.permission.READ_EXTERNAL_STORAGE)
                && conditions.isPermissionDeclared(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                && AlChecker.isPermissionGranted(Manifest.permission.READ_EXTERNAL_STORAGE)
                && AlChecker.isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                OperateProvider.getInstance().setStoragePermissionGranted(true);
                dispatchLogin();
            } else {
                // When storage login is disabled, there is no point asking for permission, so
                // login goes ahead without it.
                if (!OperateProvider.getInstance().getConfig().login.storageLogin) {
                    dispatchLogin();
                    return;
                }
                if (conditions.isPermissionDeclared(Manifest.permission.READ_EXTERNAL_STORAGE)
                    && conditions.isPermissionDeclared(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    //存储权限
                    ConfigModel.StoragePermissionPopup popup = OperateProvider.getInstance().getConfig().popups.storagePermission;
                    // A confirm dialog appears only when a popup is configured with button text.
                    // Its button then requests permission. Without such a popup, permission is
                    // requested at once.
                    if (popup != null && !TextUtils.isEmpty(popup.button)) {
                        new ConfirmDialog(
                            OperateProvider.getInstance().activity(),
                            new AbsDialog.Builder()
                                .positiveButton(popup.button, (d, w) -> {
                                    requestPermission();
                                    d.dismiss();
                                })
                                .title(popup.title),
                            popup.message)
                            .show();
                    } else {
                        requestPermission();
                    }
                } else {
                    // The storage permissions are not declared, so a request cannot succeed. The
                    // flow fails with code 3.
                    Login.getInstance().dispatchResult(new AlResult<Void>(3, false, Res.getString(Res.string("thee_ope_account_storage_permission_register"))));
                }
            }
        } else {
            //其余版本视为已授权
            OperateProvider.getInstance().setStoragePermissionGranted(true);
            dispatchLogin();
        }
    }

    /**
     * The stored text is decoded with XBoxUtils.decode, then sent as login type "3". The
     * presenter's result is passed on unchanged.
     */
    public final void loginWithStorageAuth(String storageAuth) {
        LoginPresenter presenter = LoginPresenter.newInstance();
        presenter.setCallback(r -> Login.getInstance().dispatchResult(r));
        presenter.login("3", XBoxUtils.decode(storageAuth), "KEY_STORAGE_LOGIN_SOURCE");
    }

    /**
     * An empty packageLoginInfo falls back the same way as dispatchLogin: vending, then storage,
     * then AlResult.BAD. Here the fallback ends with AlResult.BAD instead of a code 3 result.
     */
    public final void loginByPackage() {
        EventId.EventAttribute.loginType = Res.getString(Res.string("thee_ope_event_id_login_package"));
        LoginPresenter presenter = LoginPresenter.newInstance();
        String packageLoginInfo = OperateProvider.getInstance().packageLoginInfo(); //分包登录信息
        if (TextUtils.isEmpty(packageLoginInfo)) {
            //没有分包登录信息
            if (conditions.canLoginByVending()) {
                loginByVending();
            } else {
                //本地文件登录
                if (OperateProvider.getInstance().getConfig().login.storageLogin && OperateProvider.getInstance().isStoragePermissionGranted()) {
                    loginByStorage();
                } else {
                    Login.getInstance().dispatchResult(AlResult.BAD);
                }
            }
        } else {
            // The non-empty info is stored back on the provider before the login attempt.
            OperateProvider.getInstance().setPackageLoginInfo(packageLoginInfo);
            // A failed package login falls back to vending or storage login instead of being
            // reported. Only a success is dispatched directly.
            presenter.setCallback(r -> {
                if (r.success()) {
                    Login.getInstance().dispatchResult(r);
                } else {
                    //分包登录失败
                    if (conditions.canLoginByVending()) {
                        loginByVending();
                    } else {
                        //本地文件登录
                        if (OperateProvider.getInstance().getConfig().login.storageLogin && OperateProvider.getInstance().isStoragePermissionGranted()) {
                            loginByStorage();
                        } else {
                            Login.getInstance().dispatchResult(AlResult.BAD);
                        }
                    }
                }
            });
            // Login type "2", using the authCode pulled from the package info JSON.
            presenter.login("2", parseAuthCode(packageLoginInfo), "KEY_PACKAGE_LOGIN_SOURCE");
        }
    }

    /**
     * Returns "" for null input, invalid JSON or a missing key. For example, {"authCode":"abc"}
     * gives "abc", and "xyz" gives "".
     */
    public final String parseAuthCode(String storage) {
        if (storage == null) {
            return "";
        }
        try {
            JSONObject json = new JSONObject(storage);
            return json.optString("authCode", "");
        } catch (JSONException e) {
            return "";
        }
    }

}
