/*
 * Sets up each test's world. server() clears StandInServer, game() creates a running activity and
 * gives AlContext its application, and init() starts the SDK with fixed options. settle() is the
 * wait used after every action: it drains Request.EXECUTOR and the main looper in turns. tick(),
 * pickFirstAccount(), bridge() and call() drive the clock, the account selector and the page
 * bridge, and each settles before returning.
 */
package com.mivaria.operate;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.LinearLayout;

import com.mivaria.operate.api.Options;
import com.mivaria.operate.api.TheeOperate;
import com.mivaria.operate.impl.OperateImplNative;
import com.mivaria.operate.server.StandInServer;
import com.mivaria.operate.support.AlContext;
import com.mivaria.operate.support.Res;
import com.mivaria.operate.support.network.Request;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Plays the game's part for the tests: the stand-in server, a game activity, the SDK's start. */
public final class Harness {

    /** What the bridge's callback received since the last {@link #bridge}. */
    public static final List<Object> bridgeResults = new ArrayList<>();

    /** The stand-in server, with no answers of an earlier test and no recorded requests. */
    public static StandInServer server() {
        StandInServer server = StandInServer.get();
        server.reset();
        return server;
    }

    public static Activity game() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // Done here so that SDK code reading AlContext.appContext(), such as SdkPreference, has a
        // context.
        AlContext.init(game.getApplicationContext());
        return game;
    }

    public static Options options() {
        Options options = new Options();
        options.gameId = "1001";
        options.channelId = "1";
        return options;
    }

    /** Starts the SDK as the game does; returns what the game's callback received. */
    public static List<Object> init(Activity game) {
        List<Object> results = new ArrayList<>();
        TheeOperate.init(game, options(), results::add);
        settle();
        return results;
    }

    /** Runs the background requests and the main looper until both are quiet. */
    public static void settle() {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 1000; i++) {
            try {
                // Submits a no-op task behind whatever is already queued; waiting on it holds the
                // test until the executor reaches it, and a timeout or failure fails the test.
                Request.EXECUTOR.submit(() -> { }).get(20, TimeUnit.SECONDS);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            // Both sides are checked together because each may feed the other. If either is busy,
            // the looper is run and the round repeats, for at most 1000 rounds.
            if (main.isIdle() && Request.EXECUTOR.getQueue().isEmpty()) {
                return;
            }
            main.idle();
        }
        throw new AssertionError("never settles");
    }

    /** Moves the clock one second at a time. */
    public static void tick(int seconds) {
        for (int i = 0; i < seconds; i++) {
            // Advancing in one-second steps with a settle after each lets work due at each second
            // finish before the clock moves on.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            settle();
        }
    }

    /** Enters the first account that the open account selector lists. */
    public static void pickFirstAccount() {
        LinearLayout rows = ShadowDialog.getLatestDialog().findViewById(Res.id("thee_ope_account_selector_ll"));
        rows.getChildAt(0).performClick();
        settle();
    }

    /** The bridge object the game's WebView registers. */
    public static OperateImplNative bridge(Activity game) {
        bridgeResults.clear();
        // Cleared first so that bridgeResults holds only this bridge's callbacks.
        return (OperateImplNative) TheeOperate.invoke("newImplNative", game, bridgeResults::add);
    }

    /** Calls the bridge as the game's page does. */
    public static String call(OperateImplNative bridge, String name, String argsJson) {
        try {
            // Builds the page's call shape: the function name, the callback names "ok" and "fail",
            // and args only when argsJson is not null; a malformed argsJson fails the test.
            JSONObject json = new JSONObject()
                    .put("name", name)
                    .put("callbacks", new JSONObject().put("onSuccess", "ok").put("onFail", "fail"));
            if (argsJson != null) {
                json.put("args", new JSONObject(argsJson));
            }
            String result = bridge.invoke(json.toString());
            settle();
            return result;
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }
}
