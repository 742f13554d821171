/*
 * Talks to the account server for the login UIs. A platform login posts an auth code to
 * account-login and stores the platform user and login info in UserProvider. It then lists the
 * user's game accounts in an AccountSelectorDialog. Every later request builds its body in
 * platformParams from that stored uid and token, so login must succeed first. Entering an account
 * stores the user, notifies observers and reports OK to listener. A failed login or an empty
 * account list goes to finish, which uses callback if one is set and Login.dispatchResult
 * otherwise.
 */
package com.mivaria.operate.account.dialog;

import android.app.Activity;

import com.mivaria.operate.account.Login;
import com.mivaria.operate.account.accountslector.AccountSelectorDialog;
import com.mivaria.operate.account.accountslector.AccountsModel;
import com.mivaria.operate.account.accountslector.BaseAccountsSelectorDialog;
import com.mivaria.operate.account.userinfo.PlatformUserInfoEntity;
import com.mivaria.operate.account.userinfo.UserInfoEntity;
import com.mivaria.operate.account.userinfo.UserProvider;
import com.mivaria.operate.provider.ApiProvider;
import com.mivaria.operate.provider.OperateProvider;
import com.mivaria.operate.support.ActivityExt;
import com.mivaria.operate.support.AlListener;
import com.mivaria.operate.support.AlLog;
import com.mivaria.operate.support.AlResult;
import com.mivaria.operate.support.network.Request;
import com.mivaria.operate.support.network.ResponseModel;
import com.mivaria.operate.support.network.toolbox.JSONLint;
import com.mivaria.operate.support.network.toolbox.JSONModel;

import java.util.Map;

import org.json.JSONObject;

/**
 * The account-server side of the login UIs: the platform login, the account list, entering,
 * adding and defaulting a game account.
 */
public class LoginPresenter {

    /**
     * getInstance shares this one instance; newInstance gives callers a presenter with its own
     * listener and callback.
     */
    private static final LoginPresenter INSTANCE = new LoginPresenter();

    /**
     * The selector dialog's listener: gets OK once an account is entered.
     */
    public AlListener<Void> listener;
    /**
     * The outcome of this presenter's platform login; without one it goes to Login.dispatchResult.
     */
    public AlListener<Void> callback;

    public static LoginPresenter getInstance() {
        return INSTANCE;
    }

    public static LoginPresenter newInstance() {
        return new LoginPresenter();
    }

    public void setListener(AlListener<Void> listener) {
        this.listener = listener;
    }

    public void setCallback(AlListener<Void> callback) {
        this.callback = callback;
    }

    /**
     * Platform login with an auth code ("1" platform app, "2" package, "3" storage, "4" vending
     * app); source names where the code came from. Stores the platform user, then lists its game
     * accounts.
     */
    public void login(String type, String code, final String source) {
        // Common params come first, and type, code and source are added to the same map.
        final Map<String, String> body = OperateProvider.getInstance().getCommonParams();
        body.put("type", type);
        body.put("code", code);
        body.put("source", source);
        // Reply succeeds only when the body's code is 0 and its result is not empty.
        post("account-login", body, result -> {
            if (!result.success()) {
                // Any failed platform login becomes code 1 with the server's message, so it never
                // opens the login dialog the way code 3 does.
                finish(new AlResult<Void>(1, false, result.message()));
                return;
            }
            final JSONObject data = result.data().result;
            final LoginEntity login = new LoginEntity();
            // optString gives "" for a missing field, and register is true only when the field is
            // the integer 1.
            login.uid = data.optString("uid");
            login.token = data.optString("token");
            login.register = data.optInt("register") == 1;
            final PlatformUserInfoEntity platform = new PlatformUserInfoEntity();
            platform.nick = data.optString("nick");
            platform.avatar = data.optString("avatar");
            // The login info must be stored before showAccounts, because platformParams reads uid
            // and token from it.
            users().setPlatformUserInfo(platform);
            users().setLoginInfo(login);
            showAccounts(source);
        });
    }

    /**
     * Shows the platform user's game accounts; an empty list cannot be shown and fails the login.
     */
    public final void showAccounts(final String source) {
        Request.post()
                .api(ApiProvider.url("account-list"))
                .body(platformParams(source))
                .execute(AccountsModel.class, result -> {
                    // A failure and an empty list both end the login as code 1.
                    if (!result.success() || result.data().isEmpty()) {
                        finish(new AlResult<Void>(1, false, result.message()));
                        return;
                    }
                    // The dialog gets this::finish, so its outcome takes the same
                    // callback-or-dispatch route.
                    final AccountSelectorDialog dialog = new AccountSelectorDialog(
                            OperateProvider.getInstance().activity(), source,
                            users().getPlatformUserInfo(), result.data(), this::finish);
                    dialog.setReferrer(source);
                    dialog.show();
                });
    }

    /**
     * Enters the game with the picked account: stores it, tells the observers and ends the login.
     * A refusal shows the server's message and leaves the selector open.
     */
    public void loginWithAccount(Activity activity, String entry, final String account) {
        // Here entry fills the source field of the body.
        final Map<String, String> body = platformParams(entry);
        body.put("account", account);
        post("account-enter", body, result -> {
            if (!result.success()) {
                ActivityExt.toast(result.message());
                return;
            }
            final UserInfoEntity user = new UserInfoEntity();
            user.account = account;
            // The token comes from the reply's result object; it is "" when the field is absent.
            user.token = result.data().result.optString("token");
            users().setUserInfo(user);
            // The user is stored and observers are notified before listener runs, and listener
            // must be set through setListener beforehand.
            users().notifyLogin();
            listener.onFinished(AlResult.OK);
        });
    }

    /**
     * Sends the toggled state (!checkedBefore) of the account's default mark; cb reads the reply's
     * code and message.
     */
    public void updateDefaultAccount(String plat, String account, boolean checkedBefore,
            AlListener<JSONModel> cb) {
        final Map<String, String> body = platformParams(plat);
        body.put("account", account);
        // The toggle inverts the old state: checkedBefore true sends "0", false sends "1".
        body.put("default", checkedBefore ? "0" : "1");
        // The reply goes to cb unchecked; judging success is left to the caller.
        Request.post().api(ApiProvider.url("account-setDefault")).body(body).execute(JSONModel.class, cb);
    }

    /**
     * Creates a game account; the reply's list comes back to the dialog with the new one first.
     */
    public void addAccount(final BaseAccountsSelectorDialog dialog, String entry) {
        post("account-add", platformParams(entry), result -> {
            if (!result.success()) {
                ActivityExt.toast(result.message());
                return;
            }
            // The new list is parsed from the same reply that names the added account, so the
            // dialog can select it at once.
            final AccountsModel accounts = new AccountsModel();
            accounts.parse(result.data().result);
            dialog.selectAccount(result.data().result.optString("account"), accounts);
        });
    }

    /**
     * callback is preferred, and Login.dispatchResult is used only when callback is null.
     */
    private void finish(AlResult<Void> result) {
        AlLog.d("[LoginPresenter] login finished: %s", result.success());
        if (callback != null) {
            callback.onFinished(result);
        } else {
            Login.getInstance().dispatchResult(result);
        }
    }

    private static UserProvider users() {
        return OperateProvider.getInstance().getUserManager();
    }

    /**
     * The body needs stored login info; before a successful account-login, getLoginInfo has
     * nothing to read.
     */
    private static Map<String, String> platformParams(String source) {
        final Map<String, String> body = OperateProvider.getInstance().getCommonParams();
        body.put("uid", users().getLoginInfo().getUid());
        body.put("token", users().getLoginInfo().getToken());
        body.put("source", source);
        return body;
    }

    private static void post(String api, Map<String, String> body, AlListener<Reply> l) {
        Request.post().api(ApiProvider.url(api)).body(body).execute(Reply.class, l);
    }

    /**
     * A reply with code 0 and a result object.
     */
    public static class Reply implements ResponseModel {
        /**
         * Set by parse; the callers read uid, token and account from it.
         */
        public JSONObject result;

        @Override
        public boolean isSuccess(int httpCode, JSONObject body) {
            // Both checks are needed: code 0 and a non-empty result.
            return new JSONLint().same(0, "code").notEmpty("result").on(body);
        }

        @Override
        public void parse(JSONObject data) {
            result = data;
        }
    }
}
