/*
 * Checks the message jobs that run after init and login: queued popups, the trial-play buy popup,
 * the recall banner and the vending app download. init, login and start repeat the game's order of
 * calls. showing finds a still-visible dialog by class simple name, and text reads a view's text
 * by resource name. Harness.tick moves time in seconds so delays and countdowns can be traced,
 * while Harness.settle only runs what is already due. Each test sets the server's answers before
 * the calls that send those requests.
 */
package com.mivaria.operate.impl.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.mivaria.operate.Harness;
import com.mivaria.operate.account.userinfo.UserProvider;
import com.mivaria.operate.provider.OperateProvider;
import com.mivaria.operate.api.TheeOperate;
import com.mivaria.operate.component.OperateActivity;
import com.mivaria.operate.impl.vending.action.ImplVendingAppAction;
import com.mivaria.operate.server.StandInServer;
import com.mivaria.operate.support.Res;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Popup messages, the trial-play intercept and the recall banner, from TheeOperate.init and a login. */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {

    /**
     * Returns the last matching dialog in show order, or null. Dismissed dialogs stay in
     * ShadowDialog's list, hence the isShowing filter.
     */
    static Dialog showing(String className) {
        Dialog found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.getClass().getSimpleName().equals(className)) found = d;
        }
        return found;
    }

    /** Starts the SDK as the game does, before any player logs in. */
    static Activity init() {
        // animation frames would otherwise move the clock by themselves (5 s for a popup's progress)
        ValueAnimator.setDurationScale(0f);
        // A zero frame delay keeps the Choreographer from adding its own time between frames.
        ShadowChoreographer.setFrameDelay(Duration.ZERO);
        Activity game = Harness.game();
        // no player left by an earlier test
        TheeOperate.logout();
        Harness.init(game);
        return game;
    }

    /** Then a player logs in as the game does (messages show only to a user): package login, first account. */
    static Activity login(Activity game) {
        // a new player's one account, never entered: no endless pulse on the selector
        StandInServer.get().answer("account-list", "{\"code\":0,\"result\":{\"list\":[{\"account\":\"a1003\",\"enable\":1,\"status\":1}]}}");
        // Setting package login info first sends TheeOperate.login down the package login path
        // with that auth code.
        OperateProvider.getInstance().setPackageLoginInfo("{\"authCode\":\"pk-7\"}");
        TheeOperate.login(game, result -> { });
        Harness.settle();
        // Once settle has shown the account selector, tapping its first account completes the
        // login.
        Harness.pickFirstAccount();
        return game;
    }

    static Activity start() {
        return login(init());
    }

    static String text(Dialog d, String id) {
        // The cast throws if the id is not a TextView in that dialog, failing the test on a
        // changed layout.
        return ((TextView) d.findViewById(Res.id(id))).getText().toString();
    }

    @Test
    public void messagesShowInIndexOrderAfterTheirDelaysAndBackgroundDismisses() {
        // example data: index 0 is id 3 (privilege popup, 2 s, 3725 s left), index 1 is id 7 (1 s)
        Harness.server();
        Activity game = start();
        Harness.tick(1);
        // id 7 is due but waits for index 0
        assertNull(showing("OnboardingDialog"));
        assertNull(showing("RecallPrivilegeDialog"));
        // At 2 s the index 0 popup is due and shows first.
        Harness.tick(1);
        Dialog privilege = showing("RecallPrivilegeDialog");
        assertNotNull(privilege);
        // 3725 s less the 2 s spent in the queue
        assertEquals("01:02:03", text(privilege, "thee_ope_recall_tv_hour") + text(privilege, "thee_ope_recall_tv_colon_one")
                + text(privilege, "thee_ope_recall_tv_minute") + text(privilege, "thee_ope_recall_tv_colon_two")
                + text(privilege, "thee_ope_recall_tv_second"));
        assertNull(showing("OnboardingDialog"));
        // the privilege popup closes itself after 5 s, and the next one follows
        Harness.tick(5);
        assertFalse(privilege.isShowing());
        Dialog onboarding = showing("OnboardingDialog");
        assertNotNull(onboarding);

        // destroyImpl through invoke dismisses the popup still on screen.
        TheeOperate.invoke("destroyImpl", game, result -> { });
        Harness.settle();
        assertFalse(onboarding.isShowing());
    }

    @Test
    public void plainMessagesShowTheirItemAndPerformItsEnter() {
        // an id this SDK does not know comes first and is skipped
        Harness.server().answer("ad-layerPopup", "{\"code\":0,\"result\":{\"list\":[{\"id\":\"99\",\"popupTime\":1},"
                + "{\"id\":\"2\",\"popupTime\":1,\"title\":\"Maintenance\",\"text\":\"Back at 10:00\","
                + "\"enter\":{\"type\":\"h5\",\"url\":\"${server}notice\"}},"
                + "{\"id\":\"5\",\"popupTime\":1,\"title\":\"Trial ends soon\",\"text\":\"Buy to keep playing\"}]}}");
        // Only ids 2 and 5 are known, each with popupTime 1: id 2 shows at 1 s, and id 5 shows one
        // second after it is closed.
        Activity game = start();
        Harness.tick(1);
        Dialog first = showing("MessageDialog");
        assertEquals("Maintenance", text(first, "thee_ope_impl_message_tv_title"));
        assertEquals("Back at 10:00", text(first, "thee_ope_impl_message_tv_text"));
        first.findViewById(Res.id("thee_ope_impl_message_tv_enter")).performClick();
        // The h5 enter opens OperateActivity and closes the popup.
        assertEquals(OperateActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        assertFalse(first.isShowing());

        Harness.tick(1);
        Dialog second = showing("MessageDialog");
        assertEquals("Trial ends soon", text(second, "thee_ope_impl_message_tv_title"));
        // An item without enter hides the enter button.
        assertEquals(View.GONE, second.findViewById(Res.id("thee_ope_impl_message_tv_enter")).getVisibility());
    }

    @Test
    public void aLoginAfterInitAsksAgainWithTheAccountsTokenAndLogoutIsTold() {
        StandInServer server = Harness.server();
        Activity game = init();
        assertEquals("", server.last("ad-layerPopup").params.get("token"));
        // the trial account that logs in has 5 s left
        server.answer("probationAccount-playEndPopup", "{\"code\":0,\"result\":{\"type\":\"2\",\"time\":1700000025,"
                + "\"sdk_play_end_time\":1700000030,\"buy_account_money\":\"68\"}}");
        // After login, both requests are sent again with the logged-in account's token.
        login(game);
        assertEquals("ut-91c2", server.last("probationAccount-playEndPopup").params.get("token"));
        assertEquals("ut-91c2", server.last("ad-layerPopup").params.get("token"));
        // 1700000030 less 1700000025 gives 5 s left, and with type 2 the buy popup shows right at
        // login.
        assertNotNull(showing("BuyDialog"));
        // Two seconds later the privilege popup from the default layer data is showing too.
        Harness.tick(2);
        assertNotNull(showing("RecallPrivilegeDialog"));

        List<Object> seen = new ArrayList<>();
        // The observer is added after login, so the only notification it sees is the logout.
        OperateProvider.getInstance().getUserManager().addObserver((o, arg) -> seen.add(arg));
        TheeOperate.logout();
        assertEquals(Collections.singletonList(UserProvider.LoginStatus.onLogout), seen);
    }

    @Test
    public void trialType2ShowsBuyDialogAfterCountdownAndEmptyTypeClosesIt() {
        StandInServer server = Harness.server();
        // a failed adult-status refresh still leads to the popup request
        server.answer("user-adultStatus", "{\"code\":500,\"message\":\"down\"}");
        start();
        // Two playEndPopup requests, one from init and one after login, even though the adult
        // status refresh failed.
        assertEquals(2, server.requests("probationAccount-playEndPopup").size());
        // isAdult is still sent after the failed refresh.
        assertNotNull(server.last("probationAccount-playEndPopup").params.get("isAdult"));

        // 30 s left: a countdown, asking again at 10 s left
        Harness.tick(19);
        // At 19 s, 11 s are left, so there is no new request and no popup yet.
        assertEquals(2, server.requests("probationAccount-playEndPopup").size());
        assertNull(showing("BuyDialog"));
        // The next answer leaves 1700000030 less 1700000020, or 10 s, with type 2 and a price.
        server.answer("probationAccount-playEndPopup", "{\"code\":0,\"result\":{\"type\":\"2\",\"time\":1700000020,"
                + "\"sdk_play_end_time\":1700000030,\"buy_account_money\":\"68\",\"btn_enter\":{\"text\":\"Buy\"}}}");
        Harness.tick(1);
        // At least three rather than exactly three, because requests made after the 20 s mark are
        // not ruled out here.
        assertTrue(server.requests("probationAccount-playEndPopup").size() >= 3);
        Dialog buy = showing("BuyDialog");
        assertNotNull(buy);
        // The buy_account_money value 68 appears inside the price label text.
        assertEquals("Account price: 68", text(buy, "thee_ope_impl_trial_tv_money_one"));
        // back does not close it
        buy.onBackPressed();
        assertTrue(buy.isShowing());

        // the server answers an empty type after the tap: the popup closes
        server.answer("probationAccount-playEndPopup", "{\"code\":0,\"result\":{\"type\":\"\",\"time\":1700000025}}");
        // Tapping enter makes a new request, and its empty type closes the popup.
        buy.findViewById(Res.id("thee_ope_impl_trial_tv_enter")).performClick();
        Harness.settle();
        assertFalse(buy.isShowing());
    }

    @Test
    public void recallBannerShowsRewardAndCountdownClosesAfter5sAndAsksAgain() {
        StandInServer server = Harness.server();
        // endTime less curTime is 90000 s, so one second later 89999 s remain.
        server.answer("ad-recallBanner", "{\"code\":0,\"result\":{\"next_time\":3,\"data\":{\"endTime\":1700090000,"
                + "\"curTime\":1700000000,\"next_recharge_money\":\"6\",\"rebate\":\"30\",\"type\":1}}}");
        start();
        Dialog banner = showing("RecallBannerDialog");
        assertNotNull(banner);
        assertEquals("6", text(banner, "thee_ope_recall_floater_banner_tv_money_again"));
        assertEquals("30", text(banner, "thee_ope_recall_floater_banner_tv_num_get"));
        Harness.tick(1);
        // 89999 s left round up to 2 days
        assertEquals("Ends in 2 days", text(banner, "thee_ope_recall_floater_banner_tv_countdown"));
        Harness.tick(1);
        assertEquals(2, server.requests("ad-recallBanner").size());
        Harness.tick(1);
        // the banner shown before the login asks no more
        assertEquals(3, server.requests("ad-recallBanner").size());
        // Five seconds after showing, the banner has closed itself.
        Harness.tick(2);
        assertFalse(banner.isShowing());
    }

    @Test
    public void theVendingDownloadIsOfferedForInstallOnceItSucceeds() {
        Harness.server();
        Activity game = start();
        // the banner starts the vending app's download (id 0): the app is not installed
        showing("RecallBannerDialog").findViewById(Res.id("thee_ope_recall_banner")).performClick();
        DownloadManager dm = (DownloadManager) game.getSystemService(Context.DOWNLOAD_SERVICE);
        // A second download with its own id is enqueued and marked successful, so a completion for
        // another id can be told apart from the vending one.
        long other = dm.enqueue(new DownloadManager.Request(Uri.parse("https://cdn.example/other.apk")).setTitle("Other"));
        shadowOf(shadowOf(dm).getRequest(other)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // neither another finished download nor the unfinished vending one is offered
        complete(game, other);
        // Download 0 is still unfinished here, so its completion broadcast offers nothing either.
        complete(game, 0);
        assertNull(showing("MessageDialog"));
        // Once download 0 is successful, its completion broadcast shows the install offer.
        shadowOf(shadowOf(dm).getRequest(0)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        complete(game, 0);
        Dialog window = showing("MessageDialog");
        assertEquals("Get your recall rebate in the app", text(window, "thee_ope_impl_message_tv_text"));
        window.findViewById(Res.id("thee_ope_impl_message_tv_enter")).performClick();
        // The enter button starts an activity whose data is the downloaded file's URI from
        // DownloadManager.
        assertEquals(dm.getUriForDownloadedFile(0), shadowOf(game).getNextStartedActivity().getData());
    }

    @Test
    public void installAppSuccessWaitsForTheVendingAppToBeAdded() {
        StandInServer server = Harness.server();
        Activity game = start();
        showing("RecallBannerDialog").findViewById(Res.id("thee_ope_recall_banner")).performClick();
        Harness.settle();
        // Clicking the banner is tracked as download_app_popup_click.
        assertEquals("[download_app_popup_click]", tracked(server).toString());
        // Registering an activity with an intent filter for ROUTE_ACTION in the default category
        // makes the vending app resolvable through PackageManager.
        ComponentName app = new ComponentName("com.ssbq.vending", "com.ssbq.vending.Route");
        shadowOf(game.getPackageManager()).addActivityIfNotPresent(app);
        IntentFilter route = new IntentFilter(ImplVendingAppAction.ROUTE_ACTION);
        route.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(game.getPackageManager()).addIntentFilterForActivity(app, route);
        // PACKAGE_ADDED is sent twice, yet install_app_success must be tracked only once.
        for (int i = 0; i < 2; i++) {
            game.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.ssbq.vending")));
            Harness.settle();
        }
        assertEquals("[download_app_popup_click, install_app_success]", tracked(server).toString());
    }

    private static List<String> tracked(StandInServer server) {
        List<String> events = new ArrayList<>();
        for (StandInServer.Req r : server.requests("track")) {
            // Only events containing app_ are kept, filtering out the other track events.
            if (r.params.get("event").contains("app_")) events.add(r.params.get("event"));
        }
        return events;
    }

    static void complete(Activity game, long id) {
        // Sends the download-complete broadcast for the given id, then settles so the receiver has
        // run before the caller checks anything.
        game.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        Harness.settle();
    }
}
