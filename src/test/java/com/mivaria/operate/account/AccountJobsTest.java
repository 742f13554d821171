/*
 * Tests the account flow that follows a platform login. This covers listing accounts with alias,
 * server and role, entering one, the default toggle, adding and switching accounts, the login
 * button's protocol check and platform-app hand-off, and role info kept per account. start()
 * leaves the SDK initialised, logged out and showing its login dialog, and selector() then
 * completes a platform login to open the selector. Answers are set with server.answer before the
 * action that sends the request, and Harness.settle runs the request and its UI work.
 */
package com.mivaria.operate.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivaria.operate.Harness;
import com.mivaria.operate.account.accountslector.AccountSelectorDialog;
import com.mivaria.operate.account.app.AppLoginFragment;
import com.mivaria.operate.account.dialog.LoginDialog;
import com.mivaria.operate.account.dialog.LoginPresenter;
import com.mivaria.operate.account.userinfo.RoleInfoEntity;
import com.mivaria.operate.account.userinfo.UserInfoEntity;
import com.mivaria.operate.account.userinfo.UserProvider;
import com.mivaria.operate.action.PlatformHelper;
import com.mivaria.operate.api.TheeOperate;
import com.mivaria.operate.component.OperateActivity;
import com.mivaria.operate.protocol.CheckProtocolDialog;
import com.mivaria.operate.provider.OperateProvider;
import com.mivaria.operate.server.StandInServer;
import com.mivaria.operate.support.AlResult;
import com.mivaria.operate.support.Res;
import com.mivaria.operate.support.app.AbsActivity;
import com.mivaria.operate.support.app.ConfirmDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Everything the game's login callback has received, in order; start() already adds the code-3
     * result.
     */
    private final List<AlResult<Void>> results = new ArrayList<>();
    private StandInServer server;
    private Activity game;
    /**
     * The dialog left open by start(), kept so later steps can check that it closed or was
     * replaced.
     */
    private Dialog loginDialog;

    // No silent way: the game gets code 3 and the login dialog shows.
    @Before
    public void start() {
        server = Harness.server();
        server.answer("conf-init", "{\"code\":0,\"result\":{\"login\":{},"
                + "\"accountSelector\":{\"showDefaultAccount\":true,\"showRoles\":true}}}");
        game = Harness.game();
        Harness.init(game);
        // Logging out first makes the login below start without a signed-in user, whatever earlier
        // setup left behind.
        TheeOperate.logout();
        TheeOperate.login(game, results::add);
        Harness.settle();
        loginDialog = ShadowDialog.getLatestDialog();
    }

    @Test
    public void platformLoginListsAccountsAndATapEntersOne() {
        List<Object> seen = new ArrayList<>();
        // Records each argument the user manager passes to its observers, so the first
        // notification after entering can be checked.
        users().addObserver((o, arg) -> seen.add(arg));
        AccountSelectorDialog selector = selector();
        LinearLayout rows = rows(selector);
        // The two rows come from StandInServer's answer to the platform login sent by selector();
        // row 0 is "Main" and row 1 is "Alt".
        assertEquals(2, rows.getChildCount());
        assertEquals("Main", text(rows.getChildAt(0), "tv_alias"));
        assertEquals("Server: S1 Dawn", text(rows.getChildAt(0), "tv_serve_first"));
        assertEquals("Role: Ember", text(rows.getChildAt(0), "tv_nick_first"));
        assertEquals("Alt", text(rows.getChildAt(1), "tv_alias"));
        assertEquals("Role: Gale", text(rows.getChildAt(1), "tv_nick_first"));

        // A refused enter (code 2) shows the server's message as a toast and leaves the user
        // logged out.
        server.answer("account-enter", "{\"code\":2,\"message\":\"Account locked\"}");
        rows.getChildAt(1).performClick();
        Harness.settle();
        assertEquals("Account locked", ShadowToast.getTextOfLatestToast());
        assertFalse(TheeOperate.isLogin());

        server.answer("account-enter", "{\"code\":0,\"result\":{\"token\":\"ut-2\"}}");
        // One second of clock passes before the same row is tapped again.
        Harness.tick(1);
        rows.getChildAt(1).performClick();
        Harness.settle();
        // Success reaches the game's callback, stores the second row's account a1002, notifies
        // observers with onLogin first, and closes both the selector and the login dialog.
        assertTrue(results.get(results.size() - 1).success());
        assertTrue(TheeOperate.isLogin());
        assertEquals("a1002", users().getUserInfo().getAccount());
        assertEquals(UserProvider.LoginStatus.onLogin, seen.get(0));
        assertFalse(selector.isShowing());
        assertFalse(loginDialog.isShowing());
    }

    @Test
    public void defaultToggleFollowsTheServersCode() {
        LinearLayout rows = rows(selector());
        // At first the second row carries the default mark.
        assertTrue(box(rows, 1).isChecked());
        rows.getChildAt(0).findViewById(id("item_ll_default")).performClick();
        Harness.settle();
        // Tapping row 0's default area sends setDefault with default "1"; once the server accepts,
        // the mark moves to row 0.
        assertEquals("1", server.last("account-setDefault").params.get("default"));
        assertTrue(box(rows, 0).isChecked());
        assertFalse(box(rows, 1).isChecked());

        // A refusal (code 1) leaves the mark where it was and toasts the server's message.
        server.answer("account-setDefault", "{\"code\":1,\"message\":\"Try later\"}");
        rows.getChildAt(1).findViewById(id("item_ll_default")).performClick();
        Harness.settle();
        assertFalse(box(rows, 1).isChecked());
        assertTrue(box(rows, 0).isChecked());
        assertEquals("Try later", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addedAccountComesFirstWithNewIcon() {
        AccountSelectorDialog selector = selector();
        // After the add and a settle, the list grows to three rows, with the new account first as
        // "New 3" and only that row showing the new icon.
        selector.findViewById(id("tv_add")).performClick();
        Harness.settle();
        LinearLayout rows = rows(selector);
        assertEquals(3, rows.getChildCount());
        assertEquals("New 3", text(rows.getChildAt(0), "tv_alias"));
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(id("item_tv_new_icon")).getVisibility());
        assertEquals(View.GONE, rows.getChildAt(1).findViewById(id("item_tv_new_icon")).getVisibility());
    }

    @Test
    public void switchAccountLogsOutAndShowsLoginDialog() {
        // Seeds a signed-in user so the switch has one to log out.
        users().setUserInfo(user("a1001"));
        AccountSelectorDialog selector = selector();
        selector.findViewById(id("iv_switch")).performClick();
        assertFalse(TheeOperate.isLogin());
        assertFalse(selector.isShowing());
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown instanceof LoginDialog && shown.isShowing());
        assertTrue(shown != loginDialog);
    }

    @Test
    public void refusedPlatformLoginGivesTheServersMessage() {
        // Answered with code 7 before the presenter sends its platform login.
        server.answer("account-login", "{\"code\":7,\"message\":\"Code expired\"}");
        List<AlResult<Void>> r = new ArrayList<>();
        LoginPresenter p = LoginPresenter.newInstance();
        p.setCallback(r::add);
        p.login("1", "old", "test");
        Harness.settle();
        assertEquals("Code expired", r.get(0).message());
        // The refused login reports only to the presenter's callback; no new dialog opens over the
        // login dialog.
        assertSame(loginDialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void loginButtonAsksProtocolThenUsesThePlatformApp() throws Exception {
        assertEquals(3, results.get(0).code());
        View auth = loginDialog.findViewById(Res.id("thee_ope_account_id_app_tv_auth"));
        // The agreement boxes start unchecked, so the first tap asks for the protocol instead of
        // logging in.
        auth.performClick();
        Dialog protocol = ShadowDialog.getLatestDialog();
        assertTrue(protocol instanceof CheckProtocolDialog);
        // button1 is the dialog's positive button; agreeing checks both agreement boxes of the
        // login dialog.
        protocol.findViewById(android.R.id.button1).performClick();
        assertTrue(((CheckBox) loginDialog.findViewById(Res.id("thee_ope_account_id_app_cb_agreement"))).isChecked());
        assertTrue(((CheckBox) loginDialog.findViewById(Res.id("thee_ope_account_id_cb_agreement"))).isChecked());
        // No activity answers PlatformHelper.ACTION_AUTH yet, and the tap ends in a ConfirmDialog
        // rather than a started activity.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ConfirmDialog);

        ComponentName app = new ComponentName(PlatformHelper.PACKAGE, PlatformHelper.PACKAGE + ".Auth");
        // Registers an activity in the platform package that handles ACTION_AUTH, so the next tap
        // can go to the platform app.
        shadowOf(game.getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(game.getPackageManager()).addIntentFilterForActivity(app, new IntentFilter(PlatformHelper.ACTION_AUTH));
        Harness.tick(1);
        auth.performClick();
        Intent started = shadowOf(game).getNextStartedActivity();
        // The SDK starts its own OperateActivity hosting AppLoginFragment, which in turn asks the
        // platform app for a result.
        assertEquals(AppLoginFragment.class.getName(), started.getStringExtra(AbsActivity.EXTRA_FRAGMENT));

        // Robolectric does not launch activities from startActivity, so the started intent is
        // built into an activity by hand.
        Activity host = Robolectric.buildActivity(OperateActivity.class, started).setup().get();
        Intent request = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(PlatformHelper.ACTION_AUTH, request.getAction());
        // The platform app answers RESULT_OK with the auth code. The SDK sends it as code in
        // account-login, then the host finishes and the selector opens.
        shadowOf(host).receiveResult(request, Activity.RESULT_OK,
                new Intent().putExtra(PlatformHelper.EXTRA_AUTH_CODE, "ac-42"));
        Harness.settle();
        assertEquals("ac-42", server.last("account-login").params.get("code"));
        assertTrue(host.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog() instanceof AccountSelectorDialog);
    }

    @Test
    public void roleInfoKeptPerAccountAndDroppedOnLogout() {
        // Separate UserProvider instances see the same role info for an account, so that info is
        // kept outside the instance.
        UserProvider first = new UserProvider();
        first.setUserInfo(user("a1"));
        RoleInfoEntity role = new RoleInfoEntity();
        role.setRoleName("Ember");
        first.setRoleInfo(role);

        UserProvider second = new UserProvider();
        second.setUserInfo(user("a2"));
        assertTrue(TextUtils.isEmpty(second.getRoleInfo().getRoleName()));
        // Switching the same provider back to a1 brings back the role that the first provider
        // saved.
        second.setUserInfo(user("a1"));
        assertEquals("Ember", second.getRoleInfo().getRoleName());
        // logout() drops the stored role, so a fresh provider for a1 finds none.
        second.logout();
        UserProvider third = new UserProvider();
        third.setUserInfo(user("a1"));
        assertTrue(TextUtils.isEmpty(third.getRoleInfo().getRoleName()));
    }

    private AccountSelectorDialog selector() {
        // A platform login that StandInServer accepts without a set answer, which opens the
        // selector.
        LoginPresenter.newInstance().login("1", "c1", "test");
        Harness.settle();
        return (AccountSelectorDialog) ShadowDialog.getLatestDialog();
    }

    private static LinearLayout rows(Dialog selector) {
        return selector.findViewById(id("ll"));
    }

    private static CheckBox box(LinearLayout rows, int i) {
        return rows.getChildAt(i).findViewById(id("item_cb_default"));
    }

    /**
     * Looks up a row's view by suffix; for example, "tv_alias" becomes id
     * thee_ope_account_selector_item_tv_alias.
     */
    private static String text(View row, String name) {
        return ((TextView) row.findViewById(id("item_" + name))).getText().toString();
    }

    private static int id(String name) {
        return Res.id("thee_ope_account_selector_" + name);
    }

    private static UserInfoEntity user(String account) {
        UserInfoEntity user = new UserInfoEntity();
        user.account = account;
        user.token = "t-" + account;
        return user;
    }

    private static UserProvider users() {
        return OperateProvider.getInstance().getUserManager();
    }
}
