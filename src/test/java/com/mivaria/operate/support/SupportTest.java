/*
 * Tests of the support layer: the Request client and ResponseModel parsing, Res lookups by name,
 * SdkSerialize persistence, the full-screen HTML page, the double-tap guard, ReceiverCompat
 * broadcasts and Tracker events. Tests that need an activity or server create one through Harness
 * first. Asynchronous results are read only after Harness.settle() or a main looper step has run.
 */
package com.mivaria.operate.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;

import com.mivaria.operate.Harness;
import com.mivaria.operate.account.accountslector.AccountsModel;
import com.mivaria.operate.account.dialog.LoginEntity;
import com.mivaria.operate.account.userinfo.UserProvider;
import com.mivaria.operate.component.HtmlJsFullScreenFragment;
import com.mivaria.operate.component.OperateActivity;
import com.mivaria.operate.impl.main.ImplMain;
import com.mivaria.operate.provider.ApiProvider;
import com.mivaria.operate.server.StandInServer;
import com.mivaria.operate.support.app.OnPreventMultipleClickListener;
import com.mivaria.operate.support.compat.ReceiverCompat;
import com.mivaria.operate.support.network.Request;
import com.mivaria.operate.support.network.ResponseModel;
import com.mivaria.operate.support.persist.SdkSerialize;
import com.mivaria.operate.support.track.Tracker;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SupportTest {

    /** Package-private, as BuyBtnResponse is: Request must still create it. */
    static class Hidden implements ResponseModel {
        /**
         * Holds whatever object parse receives, so the test can see which part of the body reached
         * the model.
         */
        JSONObject whole;

        @Override
        public boolean isSuccess(int httpCode, JSONObject body) {
            // Always true, so any reply goes on to parse rather than failing.
            return true;
        }

        @Override
        public void parse(JSONObject data) {
            whole = data;
        }
    }

    @Test
    public void aPostCarriesItsFormFieldsAndTheModelIsParsedOnTheMainThread() {
        StandInServer server = Harness.server();
        Harness.game();
        server.answer("account-list", "{\"code\":0,\"result\":{\"list\":"
                + "[{\"account\":\"a1\",\"status\":1},{\"account\":\"a2\"}]}}");
        List<AlResult<AccountsModel>> results = new ArrayList<>();
        List<Thread> threads = new ArrayList<>();
        // A form value with an ampersand, spaces and a non-ASCII letter must reach the server
        // unchanged; the reply's result.list is parsed into two accounts, and the callback runs on
        // the main thread.
        Request.post().api(ApiProvider.url("account-list")).body("nick", "Ann & Bo ü")
                .execute(AccountsModel.class, r -> {
                    threads.add(Thread.currentThread());
                    results.add(r);
                });
        Harness.settle();

        StandInServer.Req req = server.last("account-list");
        assertEquals("POST", req.method);
        assertEquals("Ann & Bo ü", req.params.get("nick"));
        assertTrue(results.get(0).success());
        assertEquals(2, results.get(0).data().size());
        assertEquals("a1", results.get(0).data().get(0).getAccount());
        assertSame(Looper.getMainLooper().getThread(), threads.get(0));

        // No "result" object: the model gets the whole body.
        server.answer("plain", "{\"code\":3,\"message\":\"m\"}");
        List<AlResult<Hidden>> hidden = new ArrayList<>();
        Request.post().api(ApiProvider.url("plain")).execute(Hidden.class, hidden::add);
        Harness.settle();
        assertEquals(3, hidden.get(0).data().whole.optInt("code"));
    }

    @Test
    public void aRefusedReplyAndAConnectionFailureAreFailedResults() {
        StandInServer server = Harness.server();
        Harness.game();
        List<AlResult<AccountsModel>> results = new ArrayList<>();
        // Three outcomes: a code 7 reply keeps its code and message, a code 0 reply with an empty
        // result is refused by AccountsModel, and loopback port 1 gives a connection failure with
        // a non-empty message and null data.
        server.answer("account-list", "{\"code\":7,\"message\":\"no accounts\"}");
        Request.post().api(ApiProvider.url("account-list")).execute(AccountsModel.class, results::add);
        server.answer("account-add", "{\"code\":0,\"result\":{}}");
        Request.post().api(ApiProvider.url("account-add")).execute(AccountsModel.class, results::add);
        Request.get().api("http://127.0.0.1:1/account-list").execute(AccountsModel.class, results::add);
        Harness.settle();

        // The list indexes assume that the callbacks arrive in the order the requests were made.
        assertEquals(3, results.size());
        assertFalse(results.get(0).success());
        assertEquals(7, results.get(0).code());
        assertEquals("no accounts", results.get(0).message());
        assertFalse("an empty result is refused", results.get(1).success());
        assertFalse(results.get(2).success());
        assertTrue(results.get(2).message().length() > 0);
        assertNull(results.get(2).data());
    }

    @Test
    public void resFindsALayoutAStringWithAnArgumentAndADottedStyle() {
        Harness.game();
        // Res resolves names at runtime: the string takes "S1" as a format argument, a style can
        // be named with dots, and an unknown id gives 0.
        assertNotEquals(0, Res.layout("thee_ope_account_selector_dialog"));
        assertEquals("Server: S1",
                Res.getString(Res.string("thee_ope_account_selector_item_serve_content"), "S1"));
        assertNotEquals(0, Res.style("thee.Operate.Theme.Activity.Translucent"));
        assertEquals(0, Res.id("no_such_id"));
    }

    @Test
    public void sdkSerializeRoundTripsAnEntityAndLogoutClearsIt() {
        Harness.game();
        LoginEntity entity = new LoginEntity();
        entity.uid = "u1";
        entity.token = "t1";
        entity.register = true;
        SdkSerialize.serialize(entity);

        LoginEntity back = SdkSerialize.deserialize(LoginEntity.class);
        assertEquals("u1", back.uid);
        assertEquals("t1", back.token);
        assertTrue(back.register);

        // Logout leaves a stored LoginEntity whose token is null and whose register flag is false;
        // uid is not checked afterwards.
        new UserProvider().logout();
        back = SdkSerialize.deserialize(LoginEntity.class);
        assertNull(back.token);
        assertFalse(back.register);
    }

    @Test
    public void openHtmlFullScreenShowsTheUrlInOperateActivity() {
        Activity game = Harness.game();
        ImplMain.openHtmlFullScreen(game, "https://page.example/a?b=1");

        // The page opens in OperateActivity; building that activity from the same intent gives no
        // action bar and an HtmlJsFullScreenFragment in android.R.id.content, whose root view is
        // its WebView, loading the exact URL with JavaScript enabled.
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(OperateActivity.class.getName(), intent.getComponent().getClassName());
        OperateActivity host = Robolectric.buildActivity(OperateActivity.class, intent).setup().get();
        assertNull(host.getActionBar());
        Fragment fragment = host.getFragmentManager().findFragmentById(android.R.id.content);
        assertTrue(fragment instanceof HtmlJsFullScreenFragment);
        HtmlJsFullScreenFragment html = (HtmlJsFullScreenFragment) fragment;
        assertEquals("https://page.example/a?b=1", shadowOf(html.webView).getLastLoadedUrl());
        assertSame(html.webView, fragment.getView());
        assertTrue(html.webView.getSettings().getJavaScriptEnabled());
    }

    @Test
    public void aSecondTapWithinTheIntervalIsDropped() {
        Activity game = Harness.game();
        int[] taps = {0};
        View view = new View(game);
        view.setOnClickListener(new OnPreventMultipleClickListener() {
            @Override
            public void onPreventMultipleClick(View v) {
                taps[0]++;
            }
        });
        // Two taps at the same clock time count once; after the main looper clock advances 600 ms,
        // the next tap counts again.
        view.performClick();
        view.performClick();
        assertEquals(1, taps[0]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        view.performClick();
        assertEquals(2, taps[0]);
    }

    @Test
    public void inAppBroadcastsReachRegisteredReceiversAndUnregisterToleratesRepeats() {
        Activity game = Harness.game();
        int[] got = {0};
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got[0]++;
            }
        };
        // The receiver is delivered one broadcast, and only after Harness.settle().
        ReceiverCompat.registerReceiver(receiver, new IntentFilter("close.test"));
        ReceiverCompat.notifyReceiver(game, new Intent("close.test"));
        Harness.settle();
        assertEquals(1, got[0]);

        // Unregistering twice and unregistering null must not throw, and no later broadcast
        // reaches the receiver.
        ReceiverCompat.unregisterReceiver(receiver);
        ReceiverCompat.unregisterReceiver(receiver);
        ReceiverCompat.unregisterReceiver(null);
        ReceiverCompat.notifyReceiver(game, new Intent("close.test"));
        Harness.settle();
        assertEquals(1, got[0]);
    }

    @Test
    public void aPendingEventGathersParamsUntilCommittedWithItsName() {
        List<Map<String, String>> sent = new ArrayList<>();
        // opt returns the pending event of that name, so a later opt for the same name adds to the
        // referrer put earlier; make builds an event that is committed at once, so
        // account_popup_click is sent first.
        Tracker.setCommitter(sent::add);
        Tracker.opt("install_app_success").put("referrer", "banner");
        Tracker.make("account_popup_click").put("n", 2).put("ok", true).commit();
        Tracker.opt("install_app_success").put("x", 1.5).commit();
        Tracker.opt("install_app_success").commit();

        assertEquals("account_popup_click", sent.get(0).get("event"));
        // Values are sent as strings: 2 becomes "2" and 1.5 becomes "1.5", and commit adds the
        // event name under "event".
        assertEquals("2", sent.get(0).get("n"));
        assertEquals("banner", sent.get(1).get("referrer"));
        assertEquals("1.5", sent.get(1).get("x"));
        assertEquals("install_app_success", sent.get(1).get("event"));
        assertNull("a committed event is no longer pending", sent.get(2).get("referrer"));
    }
}
