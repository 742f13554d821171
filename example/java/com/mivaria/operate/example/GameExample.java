/*
 * Drives the SDK from a Robolectric test the way a game would, against the server that
 * StandInServer.get() reports. It builds a bare Activity holding a WebView, starts TheeOperate
 * with game id "1001" and channel "1", and waits on Harness.settle(). It then asks TheeOperate for
 * the native bridge, registers the bridge in the page, and calls it directly with two JSON
 * requests, printing each reply.
 */
package com.mivaria.operate.example;

import android.app.Activity;
import android.webkit.WebView;

import com.mivaria.operate.Harness;
import com.mivaria.operate.api.IOperateNative;
import com.mivaria.operate.api.Options;
import com.mivaria.operate.api.TheeOperate;
import com.mivaria.operate.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Plays the game's part under Robolectric: starts the SDK against the stand-in server and its
 * example data, registers the plug-in's bridge in the game's WebView and calls it.
 * Run: mvn test -Dtest=GameExample
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    @Test
    public void play() {
        System.out.println("[game] stand-in server at " + StandInServer.get().url());
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        WebView page = new WebView(game);
        game.setContentView(page);

        Options options = new Options();
        options.gameId = "1001";
        options.channelId = "1";
        // init reports through the callback, so its result is printed whenever it arrives, not
        // returned here.
        TheeOperate.init(game, options, result -> System.out.println("[game] init result: " + result));
        // The bridge is requested only after settle returns, so init has had its turn first.
        Harness.settle();

        // invoke returns a plain Object, which is cast to the bridge type; bridge callbacks print
        // through this lambda.
        IOperateNative bridge = (IOperateNative) TheeOperate.invoke("newImplNative", game,
                result -> System.out.println("[game] bridge callback: " + result));
        // Page scripts reach the bridge under bridge.name(); the calls below skip the page and
        // pass the JSON request straight to invoke.
        page.addJavascriptInterface(bridge, bridge.name());
        System.out.println("[game] " + bridge.name() + ".getGameToolSwitch: "
                + bridge.invoke("{\"name\":\"getGameToolSwitch\"}"));
        System.out.println("[game] " + bridge.name() + ".isEmulator: "
                + bridge.invoke("{\"name\":\"isEmulator\"}"));
    }
}
