/*
 * Exercises the SDK entry point under Robolectric. Each test gets a server from Harness and
 * initialises against a game activity. It then checks what the server received and what the
 * providers hold. The packageLogin flag shows whether the conf-init answer was applied, and invoke
 * is probed both for methods it passes through and for an unknown method.
 */
package com.mivaria.operate.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.mivaria.operate.Harness;
import com.mivaria.operate.dll.DLLImplApk;
import com.mivaria.operate.provider.ApiProvider;
import com.mivaria.operate.provider.OperateProvider;
import com.mivaria.operate.server.StandInServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class TheeOperateTest {

    @Test
    public void initLoadsTheConfigurationAndReachesInitImplWithTheGamesCallback() {
        StandInServer server = Harness.server();
        Activity game = Harness.game();

        // Harness.init returns the codes its callback delivered; exactly one callback carrying 0
        // is expected, so a second callback or a failure code fails here.
        assertEquals(Collections.singletonList(0), Harness.init(game));
        assertEquals("1001", server.last("conf-init").params.get("game_id"));
        assertTrue(OperateProvider.getInstance().getConfig().login.packageLogin);
        assertSame(game, DLLImplApk.singleton().getProvider().gameActivity());
        assertNotNull(server.last("conf-dllInit"));
    }

    @Test
    public void aRefusedConfigurationLeavesTheDefaultsAndStillStartsThePlugin() {
        StandInServer server = Harness.server();
        // A nonzero code makes conf-init a refusal; packageLogin must then keep its default false
        // while init still reports 0.
        server.answer("conf-init", "{\"code\":1}");

        assertEquals(Collections.singletonList(0), Harness.init(Harness.game()));
        assertFalse(OperateProvider.getInstance().getConfig().login.packageLogin);
        // The sem-config request shows the plugin start still ran after the refused configuration.
        assertNotNull(server.last("sem-config"));
    }

    @Test
    public void invokePassesMethodsThroughAndAnUnknownOneAnswersEmpty() {
        Harness.server();
        Activity game = Harness.game();
        Harness.init(game);

        // The callbacks are no-ops because only the return value of invoke is checked.
        assertTrue(TheeOperate.invoke("newImplNative", game, r -> { }) instanceof IOperateNative);
        assertTrue(TheeOperate.invoke("getSpeedupState", game, r -> { }) instanceof JSONObject);
        // An unknown method name answers the string "{}" rather than null or an exception.
        assertEquals("{}", TheeOperate.invoke("noSuchMethod", game, r -> { }));
    }

    @Test
    public void apiProviderFollowsTheSetting() {
        // ApiProvider.url appends the endpoint name to the thee.server property with nothing added
        // between them.
        assertEquals(System.getProperty("thee.server") + "sem-config", ApiProvider.url("sem-config"));
        // The base URL is the loopback host, so requests in these tests go to a local port.
        assertTrue(ApiProvider.baseUrl.startsWith("http://127.0.0.1:"));
    }
}
