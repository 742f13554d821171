/*
 * Tests of the speedup, floater, overlay permission and device queries that the game's page
 * reaches through the OperateImplNative bridge, plus a few host calls made through
 * TheeOperate.invoke. start() gives every test a new server and game activity, and init() runs
 * Harness.init and binds the bridge. A bridge call returns a synchronous answer, which call
 * parses. Some calls also leave a callback in Harness.bridgeResults, and answered() takes the last
 * of these. A test that changes a server reply does so before its init.
 */
package com.mivaria.operate.impl.speedup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivaria.operate.Harness;
import com.mivaria.operate.api.TheeOperate;
import com.mivaria.operate.dll.DLLImplApk;
import com.mivaria.operate.dll.WebClient;
import com.mivaria.operate.impl.OperateImplNative;
import com.mivaria.operate.server.StandInServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class SpeedupTest {
    /**
     * Set anew for each test by start(); bridge is set only once init() has run.
     */
    private StandInServer server;
    private Activity game;
    private OperateImplNative bridge;

    @Before
    public void start() {
        server = Harness.server();
        game = Harness.game();
    }

    /**
     * May run twice in one test, and rebinds the bridge each time.
     */
    private void init() {
        Harness.init(game);
        bridge = Harness.bridge(game);
    }

    /** The bridge's answer to a call, as JSON. */
    private JSONObject call(String name, String args) throws Exception {
        return new JSONObject(Harness.call(bridge, name, args));
    }

    /** The method name of the page's last callback, taken so that a call that answers nothing fails. */
    private String answered() {
        // On an empty list the index is size()-1 = -1, so remove throws; removing the entry also
        // keeps an earlier callback from being read a second time.
        return ((JSONObject) Harness.bridgeResults.remove(Harness.bridgeResults.size() - 1)).optString("methodName");
    }

    @Test
    public void startThenStopSpeedup() throws Exception {
        init();
        // Starting and stopping answer through a callback, while isSpeedupRunning answers in its
        // return value.
        assertFalse(call("isSpeedupRunning", null).getBoolean("isSpeedupRunning"));
        call("startSpeedup", null);
        assertEquals("ok", answered());
        assertTrue(call("isSpeedupRunning", null).getBoolean("isSpeedupRunning"));
        call("stopSpeedup", null);
        assertEquals("ok", answered());
        assertFalse(call("isSpeedupRunning", null).getBoolean("isSpeedupRunning"));
    }

    @Test
    public void rateSetIsRateRead_andNoRateFails() throws Exception {
        init();
        call("setSpeedupRate", "{\"rate\":2.5}");
        assertEquals("ok", answered());
        assertEquals(2.5, call("getSpeedupRate", null).getDouble("rate"), 0);
        // A rate of 0 and a call with no arguments both fail and leave the stored 2.5 as it was.
        call("setSpeedupRate", "{\"rate\":0}");
        assertEquals("fail", answered());
        call("setSpeedupRate", null);
        assertEquals("fail", answered());
        assertEquals(2.5, call("getSpeedupRate", null).getDouble("rate"), 0);
        // a rate given with the start is kept too
        call("startSpeedup", "{\"rate\":3}");
        assertEquals(3, call("getSpeedupRate", null).getDouble("rate"), 0);
    }

    @Test
    public void minimalModeEntersAndExits() throws Exception {
        init();
        call("enterSpeedupMinimalMode", null);
        assertEquals("ok", answered());
        assertTrue(call("isSpeedupMinimalMode", null).getBoolean("isSpeedupMinimalMode"));
        call("exitSpeedupMinimalMode", null);
        assertFalse(call("isSpeedupMinimalMode", null).getBoolean("isSpeedupMinimalMode"));
    }

    @Test
    public void x86AbiHasNoSpeedup() throws Exception {
        init();
        // With the default ABIs speedup is on; once x86_64 is listed, even with arm64-v8a also
        // present, speedup is off but the floater stays on, startSpeedup fails, and the host's
        // getSpeedupState reports speedup_enabled false.
        assertTrue(call("getGameToolSwitch", null).getBoolean("SpeedupSwitch"));
        ShadowBuild.setSupportedAbis(new String[]{"x86_64", "arm64-v8a"});
        JSONObject sw = call("getGameToolSwitch", null);
        assertFalse(sw.getBoolean("SpeedupSwitch"));
        assertTrue(sw.getBoolean("FloatSwitch"));
        call("startSpeedup", null);
        assertEquals("fail", answered());
        assertFalse(call("isSpeedupRunning", null).getBoolean("isSpeedupRunning"));
        assertFalse(((JSONObject) TheeOperate.invoke("getSpeedupState", game, r -> { })).getBoolean("speedup_enabled"));
    }

    @Test
    public void configStartsOrDisablesSpeedup() throws Exception {
        // With enabled and autoStart both set in the tool configuration, speedup is running
        // straight after init, without any startSpeedup call.
        server.answer("tool-gameConf", "{\"code\":0,\"result\":{\"speedup\":{\"enabled\":true,\"autoStart\":true}}}");
        init();
        assertTrue(call("isSpeedupRunning", null).getBoolean("isSpeedupRunning"));
        // the host's destroy stops it
        TheeOperate.invoke("destroyImpl", game, r -> { });
        assertFalse(call("isSpeedupRunning", null).getBoolean("isSpeedupRunning"));

        // Re-initialising with enabled false turns off the web engine's speedup flag and the
        // bridge switch, and a later startSpeedup fails.
        server.answer("tool-gameConf", "{\"code\":0,\"result\":{\"speedup\":{\"enabled\":false,\"autoStart\":true}}}");
        init();
        assertFalse(WebClient.WebEngineConf.getInstance().isWebSpeedUp());
        assertFalse(call("getGameToolSwitch", null).getBoolean("SpeedupSwitch"));
        call("startSpeedup", null);
        assertEquals("fail", answered());
        assertFalse(call("isSpeedupRunning", null).getBoolean("isSpeedupRunning"));
        // Sets the WebEngineConf singleton's flag back to true after the checks.
        WebClient.WebEngineConf.getInstance().setIsWebSpeedUp(true);
    }

    /** The floater's view: the last child of the game's decor view, or null when there is none. */
    private TextView floaterView() {
        ViewGroup decor = (ViewGroup) game.getWindow().getDecorView();
        // ViewGroup.getChildAt returns null for an index out of range, so an empty decor (index
        // -1) also yields null; the floater is expected to be the last child added.
        View last = decor.getChildAt(decor.getChildCount() - 1);
        return last instanceof TextView ? (TextView) last : null;
    }

    @Test
    public void floaterShownHiddenAndRemoved() throws Exception {
        init();
        TextView view = floaterView();
        // The floater starts labelled Tools; fabReset replaces the label, and the empty-string
        // reset that follows is not checked.
        assertEquals("Tools", view.getText().toString());
        assertTrue(call("isFloatWindowRunning", null).getBoolean("result"));
        DLLImplApk.singleton().getProvider().fabReset("2x");
        assertEquals("2x", view.getText().toString());
        DLLImplApk.singleton().getProvider().fabReset("");

        // Each forceShowHideFloatWindow flips visibility: the first hides the view (GONE, not
        // running), the second shows it again.
        TheeOperate.invoke("forceShowHideFloatWindow", game, r -> { });
        assertEquals(View.GONE, view.getVisibility());
        assertFalse(call("isFloatWindowRunning", null).getBoolean("result"));
        TheeOperate.invoke("forceShowHideFloatWindow", game, r -> { });
        assertTrue(call("isFloatWindowRunning", null).getBoolean("result"));

        // Stopping removes the view from the decor and clears enabled as well as running; starting
        // again builds a new view whose context is the game activity.
        call("stopFloatWindow", null);
        assertNull(floaterView());
        assertFalse(call("isFloatWindowEnable", null).getBoolean("result"));
        assertFalse(call("isFloatWindowRunning", null).getBoolean("result"));
        call("startFloatWindow", null);
        assertTrue(call("isFloatWindowRunning", null).getBoolean("result"));
        assertSame(game, floaterView().getContext());
    }

    @Test
    public void floaterOffByConfig_andOverlayPermission() throws Exception {
        // With the floater disabled by configuration no view is added and FloatSwitch is false;
        // the engine given as laya is reported as LAYA.
        server.answer("tool-gameConf", "{\"code\":0,\"result\":{\"floater\":{\"enabled\":false,\"engine\":\"laya\"}}}");
        init();
        assertNull(floaterView());
        assertFalse(call("getGameToolSwitch", null).getBoolean("FloatSwitch"));
        assertEquals("LAYA", call("getGameEngine", null).getString("result"));

        // Without overlay permission, requestAlertPermission answers false and opens the overlay
        // settings screen for this package; once permission is granted it answers true and opens
        // nothing.
        ShadowSettings.setCanDrawOverlays(false);
        assertFalse(call("hasAlertPermission", null).getBoolean("result"));
        assertFalse(call("requestAlertPermission", null).getBoolean("result"));
        Intent settings = shadowOf(game).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        assertEquals("package:" + game.getPackageName(), settings.getDataString());
        ShadowSettings.setCanDrawOverlays(true);
        assertTrue(call("requestAlertPermission", null).getBoolean("result"));
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void deviceAnswers() throws Exception {
        init();
        ResolveInfo handler = new ResolveInfo();
        handler.activityInfo = new ActivityInfo();
        handler.activityInfo.packageName = "com.example.handler";
        handler.activityInfo.name = "com.example.handler.Open";
        shadowOf(game.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("thee://")), handler);
        assertTrue(call("isSchemeSupported", "{\"scheme\":\"thee\"}").getBoolean("supported"));
        assertFalse(call("isSchemeSupported", "{\"scheme\":\"nobody\"}").getBoolean("supported"));

        JSONObject device = call("isEmulator", null);
        // The default Robolectric build is not seen as an emulator; after the fingerprint and
        // brand shown are set it is, and the answer includes the brand.
        assertFalse(device.getBoolean("isEmulator"));
        ShadowBuild.setFingerprint("generic/sdk_gphone64_x86_64/emu64x:15/AE3A/1:userdebug/dev-keys");
        ShadowBuild.setBrand("google");
        device = call("isEmulator", null);
        assertTrue(device.getBoolean("is_emulator"));
        assertEquals("google", device.getString("brand"));
    }
}
