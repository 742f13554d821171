/*
 * Robolectric tests of the provider's life cycle: the outcome codes that init hands the game, the
 * load reports it sends, a refused tool configuration, destroy dropping scheduled work, logout
 * listeners, and how ImplTimeMachine ticks its observers. Each test first calls Harness.server(),
 * and the assertions read the requests it recorded, looked up by path name. Harness.init returns
 * the list of results the game received. Tests that change a server reply do so before the init
 * that should see it.
 */
package com.mivaria.operate.impl.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.mivaria.operate.Harness;
import com.mivaria.operate.account.userinfo.UserInfoEntity;
import com.mivaria.operate.api.TheeOperate;
import com.mivaria.operate.impl.OperateImplNative;
import com.mivaria.operate.impl.main.ImplMain;
import com.mivaria.operate.provider.OperateProvider;
import com.mivaria.operate.server.StandInServer;
import com.mivaria.operate.support.AlContext;
import com.mivaria.operate.support.AlResult;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ImplProviderTest {

    @Test
    public void initSuccessAnswersZeroAndTracksTheLoadWithBaseParams() {
        StandInServer server = Harness.server();

        // A successful init hands the game exactly one value, the integer 0.
        assertEquals(Collections.singletonList(0), Harness.init(Harness.game()));
        Map<String, String> track = null;
        // The loop keeps the last track request whose event is dynamic_loading_success, so if
        // there are several, the latest one is checked; uid only has to be present, and its value
        // is not checked.
        for (StandInServer.Req r : server.requests("track")) {
            if ("dynamic_loading_success".equals(r.params.get("event"))) track = r.params;
        }
        assertNotNull(track);
        assertEquals("1001", track.get("game_id"));
        assertEquals("1", track.get("channel_id"));
        assertTrue(track.containsKey("uid"));
        assertEquals("1001", server.last("conf-dllReport").params.get("game_id"));
        // After a successful init the shared time machine's clock is running.
        assertTrue(ImplOpeProvider.getInstance().timeMachine().running);
    }

    @Test
    public void initFailureHandsTheResultToTheGameAndStillReportsTheLoad() {
        StandInServer server = Harness.server();
        // A code 7 reply to conf-dllInit makes init fail: the game gets the AlResult itself rather
        // than an integer, and the provider's status is FAILED.
        server.answer("conf-dllInit", "{\"code\":7,\"message\":\"refused\"}");

        List<Object> results = Harness.init(Harness.game());
        assertEquals(1, results.size());
        assertFalse(((AlResult<?>) results.get(0)).success());
        assertEquals(ImplOpeProvider.Status.FAILED, ImplOpeProvider.getInstance().getStatus());
        assertEquals("1001", server.last("conf-dllReport").params.get("game_id"));
        // The load report still carries game_id 1001, but tool-gameConf is never requested, so a
        // failed init stops before the tool configuration is fetched.
        assertTrue(server.requests("tool-gameConf").isEmpty());
    }

    @Test
    public void aRefusedToolConfigurationAnswersThreeAndLeavesNone() throws Exception {
        StandInServer server = Harness.server();
        Activity game = Harness.game();
        // The first init runs with the default replies; only then is tool-gameConf made to answer
        // code 2, so the second init on the same activity answers 3 and getSpeedupState returns an
        // empty JSONObject.
        Harness.init(game);
        server.answer("tool-gameConf", "{\"code\":2}");

        assertEquals(Collections.singletonList(3), Harness.init(game));
        assertEquals(0, ((JSONObject) TheeOperate.invoke("getSpeedupState", game, r -> { })).length());

        // the game's page still asks, and is answered that there is nothing
        OperateImplNative bridge = Harness.bridge(game);
        assertEquals("{}", Harness.call(bridge, "getSpeedupRate", null));
        assertFalse(new JSONObject(Harness.call(bridge, "isSpeedupRunning", null)).getBoolean("isSpeedupRunning"));
        Harness.call(bridge, "enterSpeedupMinimalMode", null);
        Harness.call(bridge, "getClickerConfig", "{\"refresh\":false}");
        Harness.call(bridge, "getClickerConfig", "{\"refresh\":true}");
        List<String> answers = new ArrayList<>();
        // Only the last three calls are expected to leave callbacks, in the order the calls were
        // made; the refresh:true clicker request answers ok even when there is no configuration.
        for (Object r : Harness.bridgeResults) answers.add(((JSONObject) r).getString("methodName"));
        assertEquals(Arrays.asList("fail", "fail", "ok"), answers);
    }

    @Test
    public void destroyDiscardsTheScheduledMessages() {
        StandInServer server = Harness.server();
        // A layer popup with popupTime 30 makes init put a RelativeConditionTask on the time
        // machine, which hasTask finds.
        server.answer("ad-layerPopup", "{\"code\":0,\"result\":{\"list\":[{\"id\":\"7\",\"popupTime\":30}]}}");
        Activity game = Harness.game();
        Harness.init(game);
        // The machine is captured before destroyImpl so that the same instance can be checked
        // afterwards.
        ImplTimeMachine machine = ImplOpeProvider.getInstance().timeMachine();
        assertTrue(hasTask(machine));

        assertEquals("{}", TheeOperate.invoke("destroyImpl", game, r -> { }));
        Harness.settle();
        assertFalse(hasTask(machine));
    }

    @Test
    public void notifyLogoutLogsOutAndTellsTheListeners() {
        Harness.server();
        Harness.init(Harness.game());
        UserInfoEntity user = new UserInfoEntity();
        user.account = "a1";
        user.token = "t1";
        // An account and a token are enough for isLogin to report true.
        OperateProvider.getInstance().getUserManager().setUserInfo(user);
        assertTrue(TheeOperate.isLogin());
        int[] told = {0};
        ImplMain.UserListener listener = () -> told[0]++;
        ImplMain.addUserListener(listener);
        try {
            ImplMain.notifyLogout();
        } finally {
            ImplMain.removeUserListener(listener);
        }
        assertFalse(TheeOperate.isLogin());
        assertEquals(1, told[0]);
    }

    @Test
    public void aConditionTaskCountsOnlyActiveSeconds() {
        Harness.server();
        // A real ActivityController is used so that pause and resume can change the active flag
        // passed to the observers.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        AlContext.init(controller.get());
        Harness.init(controller.get());
        ImplTimeMachine machine = ImplOpeProvider.getInstance().timeMachine();
        long[] firedAt = {-1};
        // The task needs 3 active seconds: it adds delta only while active, and on reaching left
        // it records total and cancels itself.
        ImplTimeMachine.RelativeConditionTask task = new ImplTimeMachine.RelativeConditionTask(3) {
            @Override
            public void onTick(boolean active, long sysIdle, long total, long delta) {
                if (active) condition += delta;
                if (condition >= left) {
                    firedAt[0] = total;
                    cancel();
                }
            }
        };
        int[] once = {0};
        // This observer removes itself during its own tick; the machine must allow that and must
        // not tick it again.
        ImplTimeMachine.TimeObserver selfRemoving = new ImplTimeMachine.TimeObserver() {
            @Override
            public void onTick(boolean active, long sysIdle, long total, long delta) {
                once[0]++;
                machine.removeObserver(this);
            }
        };
        long start = machine.totalSeconds;
        machine.addObserver(task);
        machine.addObserver(selfRemoving);
        // Removing null must not throw, and start on a running machine must not add a second
        // clock.
        machine.removeObserver(null);
        machine.start(); // already running: no second clock

        // Trace: 2 active ticks give condition 2; 4 paused ticks leave it at 2 while total still
        // grows; 1 more active tick reaches 3 and fires at start+2+4+1 = start+7.
        Harness.tick(2);
        assertEquals(2, task.condition);
        assertEquals(1, once[0]);
        controller.pause();
        Harness.tick(4);
        assertEquals(2, task.condition);
        controller.resume();
        Harness.tick(1);
        assertEquals(start + 7, firedAt[0]);
        // Once cancelled, the task is no longer among the observers, so a further tick leaves
        // firedAt unchanged.
        assertFalse(machine.observers.contains(task));
        Harness.tick(1);
        assertEquals(start + 7, firedAt[0]);
    }

    /**
     * Returns true when any observer is a RelativeConditionTask, whichever feature scheduled it.
     */
    private static boolean hasTask(ImplTimeMachine machine) {
        for (ImplTimeMachine.TimeObserver o : machine.observers) {
            if (o instanceof ImplTimeMachine.RelativeConditionTask) return true;
        }
        return false;
    }
}
