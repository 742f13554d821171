/*
 * Tests the auto-clicker through the OperateImplNative bridge, the clicker's own buttons and real
 * touch events on the game's content view. start installs a view that logs each ACTION_DOWN in
 * taps, so injected taps and player taps land in one ordered list. result reads bridge calls that
 * return synchronously, and answer reads replies that arrive through callbacks from
 * Harness.bridgeResults. exit tears down continuous click, recording and the loaded scheme after
 * each test so the shared GameTool clicker carries no state into the next one.
 */
package com.mivaria.operate.impl.clicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.mivaria.operate.Harness;
import com.mivaria.operate.api.TheeOperate;
import com.mivaria.operate.impl.GameTool;
import com.mivaria.operate.impl.OperateImplNative;
import com.mivaria.operate.impl.support.DLLRes;
import com.mivaria.operate.provider.OperateProvider;
import com.mivaria.operate.server.StandInServer;
import com.mivaria.operate.support.Res;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ClickerTest {
    private StandInServer server;
    private Activity game;
    /**
     * Bridge bound to the game activity after init; every clicker command goes through it.
     */
    private OperateImplNative bridge;
    /** Taps the game's view received, as "x,y" in window pixels. */
    private final List<String> taps = new ArrayList<>();

    @Before
    public void start() {
        server = Harness.server();
        game = Harness.game();
        game.setContentView(new View(game) {
            @Override
            public boolean onTouchEvent(MotionEvent ev) {
                // Only ACTION_DOWN is logged, so each DOWN/UP pair adds one entry. Adding the
                // view's window offset turns view-local coordinates into window pixels.
                if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    int[] at = new int[2];
                    getLocationInWindow(at);
                    taps.add((int) ev.getX() + at[0] + "," + ((int) ev.getY() + at[1]));
                }
                // Returning true consumes the gesture, so later events of it also reach this view.
                return true;
            }
        });
        Harness.init(game);
        bridge = Harness.bridge(game);
    }

    @After
    public void exit() {
        ClickerController clicker = GameTool.getInstance().getClicker();
        // Both modes are exited with true after every test, whatever the test left running.
        clicker.continuousClick.exit(game, true);
        clicker.recordReceiver.exit(game, true);
        clicker.eventProvider.clearScheme();
    }

    private String call(String name, String args) {
        return Harness.call(bridge, name, args);
    }

    private JSONObject result(String name) throws Exception {
        return new JSONObject(call(name, null));
    }

    private void click(String id) {
        // Buttons are found by resource name in the decor view, so they must be on screen when
        // clicked.
        game.getWindow().getDecorView().findViewById(Res.id(id)).performClick();
    }

    /** The player's finger on the screen. */
    private void touch(int x, int y) {
        // DOWN and UP share one timestamp, giving a zero-length tap at (x, y).
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            game.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
        }
        Harness.settle();
    }

    /** The last answer through callbacks: methodName and its one argument. */
    private String[] answer() throws Exception {
        // Only the latest callback is read, so the call whose answer is wanted must come right
        // before answer().
        JSONObject last = (JSONObject) Harness.bridgeResults.get(Harness.bridgeResults.size() - 1);
        return new String[]{last.getString("methodName"), last.getJSONArray("args").getString(0)};
    }

    private int schemes() throws Exception {
        call("getClickerConfig", "{\"refresh\":false}");
        // With refresh false the cached config is answered; the second callback argument is JSON
        // whose schemes array is counted.
        return new JSONObject(answer()[1]).getJSONArray("schemes").length();
    }

    @Test
    public void continuousClickTapsTheSchemeInOrderUntilPaused() throws Exception {
        // refresh true fetches the config from the server first, so scheme 1 is known before
        // enterClickExecute.
        call("getClickerConfig", "{\"refresh\":true}");
        call("enterClickExecute", "{\"schemeId\":1,\"edit\":false}");
        click("thee_ope_clicker_play");
        // Four seconds after play give both taps in scheme order, 100,200 then 220,320.
        Harness.tick(4);
        assertEquals(Arrays.asList("100,200", "220,320"), taps);
        assertTrue(result("isExecuting").getBoolean("result"));

        call("pauseClicker", null);
        // Three more seconds after the pause add no tap.
        Harness.tick(3);
        assertEquals(2, taps.size());
        assertFalse(result("isExecuting").getBoolean("result"));

        // the finished run is tracked at the next start
        call("exitClicker", "{\"exit\":true,\"type\":1}");
        Harness.init(game);
        StandInServer.Req run = null;
        // The last track request with event clicker_finish is kept, so the check reads the report
        // for the run that just ended.
        for (StandInServer.Req r : server.requests("track")) {
            if ("clicker_finish".equals(r.params.get("event"))) run = r;
        }
        // Scheme 1 of type 1 ran with two taps, matching the two entries checked above.
        assertEquals(Arrays.asList("1", "1", "2"), Arrays.asList(run.params.get("scheme_id"), run.params.get("type"), run.params.get("taps")));
    }

    @Test
    public void recordedTapsReachTheGameAndPlayBack() throws Exception {
        call("enterRecordEdit", null);
        click("thee_ope_clicker_record");
        // After three seconds the clicker reports recording while isBeforeExecuting is still true.
        Harness.tick(3);
        assertEquals("recording", result("clickerStatus").getString("result"));
        assertTrue(result("isBeforeExecuting").getBoolean("result"));
        // Touches made while recording must still reach the game, so both player taps appear in
        // taps.
        touch(50, 300);
        // The two seconds between the touches become the 2000 ms delay on the second recorded
        // event.
        Harness.tick(2);
        touch(150, 400);
        click("thee_ope_clicker_record");
        assertEquals("idle", result("clickerStatus").getString("result"));
        assertEquals(Arrays.asList("50,300", "150,400"), taps);
        JSONObject scheme = new JSONObject(result("getClickerScheme").getString("result"));
        assertEquals(2000, scheme.getJSONArray("events").getJSONObject(1).getLong("delay"));

        click("thee_ope_clicker_play");
        // Playback waits four seconds, then replays over two more, and the replayed half of taps
        // must equal the recorded half.
        Harness.tick(4);
        assertTrue(result("isExecuting").getBoolean("result"));
        Harness.tick(2);
        assertEquals(taps.subList(0, 2), taps.subList(2, 4));
        assertEquals("idle", result("clickerStatus").getString("result"));
    }

    @Test
    public void savedGlobalSettingsRuleTheNextRunsAndAResumedPlaybackMissesNoTap() throws Exception {
        // Logs a player in through package login and the first entry of the account selector
        // before any settings are saved.
        OperateProvider.getInstance().setPackageLoginInfo("{\"authCode\":\"pk-7\"}");
        TheeOperate.login(game, r -> { });
        Harness.settle();
        ((LinearLayout) ShadowDialog.getLatestDialog().findViewById(Res.id("thee_ope_account_selector_ll"))).getChildAt(0).performClick();
        Harness.settle();
        // the server answers the configuration after the change
        server.answer("tool-saveGlobalConfig", "{\"code\":0,\"result\":{\"globalConfig\":{\"clickAreaSize\":60,\"hiddenCountDown\":2},\"schemes\":["
                + "{\"id\":1,\"type\":1,\"playMode\":1,\"events\":[{\"x\":100,\"y\":200,\"delay\":500}]},"
                + "{\"id\":2,\"type\":2,\"events\":[{\"x\":60,\"y\":140},{\"x\":210,\"y\":260},{\"x\":120,\"y\":400}]}]}}");
        // After the save, the clicker follows the server's answered config: click area 60 and a
        // hidden countdown of 2.
        call("saveGlobalConfig", "{\"multiClick\":true,\"clickAreaSize\":60,\"hiddenCountDown\":2}");
        call("enterClickExecute", "{\"schemeId\":1,\"edit\":false}");
        click("thee_ope_clicker_play");
        ArrayList<View> points = new ArrayList<>();
        // The click point is labelled "1", and its width must equal 60 dp converted by
        // DLLRes.dip2px.
        game.getWindow().getDecorView().findViewsWithText(points, "1", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(DLLRes.dip2px(60), points.get(0).getLayoutParams().width);
        Harness.tick(2);
        // At two seconds there is still no tap, and at three the only event of scheme 1, with its
        // 500 ms delay, has fired at 100,200.
        assertTrue(taps.isEmpty());
        Harness.tick(1);
        assertEquals(Arrays.asList("100,200"), taps);
        call("exitClicker", "{\"exit\":true,\"type\":1}");

        // playback: countdown 2 s, then a tap a second; paused after the first tap
        call("enterRecordExecute", "{\"schemeId\":2,\"edit\":false}");
        click("thee_ope_clicker_play");
        // Timeline: 3 s covers the 2 s countdown and the first tap, 3 s paused add none, and 4 s
        // after resuming hold the two remaining taps. The list therefore shows no tap skipped or
        // repeated.
        Harness.tick(3);
        call("pauseClicker", null);
        Harness.tick(3);
        click("thee_ope_clicker_play");
        Harness.tick(4);
        assertEquals(Arrays.asList("100,200", "60,140", "210,260", "120,400"), taps);
    }

    @Test
    public void saveAndDeleteTakeTheServersConfigAndRefusalsAnswerFail() throws Exception {
        call("getClickerConfig", "{\"refresh\":true}");
        assertEquals(2, schemes());

        // The scheme is a JSON string inside the JSON argument, hence the double escaping.
        call("saveScheme", "{\"scheme\":\"{\\\"type\\\":1,\\\"events\\\":[{\\\"x\\\":60,\\\"y\\\":380}]}\",\"update\":false}");
        assertEquals("ok", answer()[0]);
        JSONObject sent = new JSONObject(server.last("tool-saveScheme").params.get("scheme"));
        assertEquals(60, sent.getJSONArray("events").getJSONObject(0).getInt("x"));
        // update false is sent to the server as the string "0".
        assertEquals("0", server.last("tool-saveScheme").params.get("update"));
        // The count rises to 3 without a refresh, so the cached config is taken from the save
        // answer.
        assertEquals(3, schemes());

        call("deleteScheme", "{\"schemeId\":2}");
        // The count then goes from 3 to 1, so the cached schemes are replaced by the server's
        // delete answer rather than merely losing scheme 2.
        assertEquals("2", server.last("tool-deleteScheme").params.get("scheme_id"));
        assertEquals(1, schemes());

        server.answer("tool-deleteScheme", "{\"code\":5,\"message\":\"no such scheme\"}");
        // A nonzero code answers fail with the server's message and leaves the cached schemes as
        // they were.
        call("deleteScheme", "{\"schemeId\":9}");
        assertEquals(Arrays.asList("fail", "no such scheme"), Arrays.asList(answer()));
        assertEquals(1, schemes());
    }

    @Test
    public void screenCaptureWritesAReadablePng() throws Exception {
        // A temp file gives a writable path that the capture overwrites.
        File file = File.createTempFile("capture", ".png");
        call("screenCapture", "{\"pathName\":\"" + file.getPath() + "\"}");
        assertEquals(Arrays.asList("ok", file.getPath()), Arrays.asList(answer()));
        assertNotNull(ImageIO.read(file));
        // The image is as wide as the decor view, so the whole window is captured unscaled.
        assertEquals(game.getWindow().getDecorView().getWidth(), ImageIO.read(file).getWidth());
        // A successful capture sets the capture flag in getClickerScheme until exitCapture clears
        // it.
        assertTrue(result("getClickerScheme").getBoolean("capture"));
        call("exitCapture", null);
        assertFalse(result("getClickerScheme").getBoolean("capture"));

        // A path inside a directory that does not exist makes the write fail; the answer is fail
        // and capture stays false.
        call("screenCapture", "{\"pathName\":\"" + file.getParent() + "/missing/x.png\"}");
        assertEquals("fail", answer()[0]);
        assertFalse(result("getClickerScheme").getBoolean("capture"));
    }

    @Test
    public void deletingTheOnlyPointIsRefusedWithTheToast() throws Exception {
        call("enterClickEdit", null);
        // In edit mode a touch adds a point instead of reaching the game, so taps stays empty.
        touch(80, 300);
        assertTrue(taps.isEmpty());
        ClickerController clicker = GameTool.getInstance().getClicker();
        // Deleting the only point is refused with the toast, and the list keeps its one event.
        clicker.deleteEvent(0);
        assertEquals(Res.getString(Res.string("thee_ope_clicker_click_delete_save_one_tip")), ShadowToast.getTextOfLatestToast());
        assertEquals(1, clicker.eventProvider.getEventList().size());

        // With a second point at 160,400, deleting index 0 removes the first point, leaving the
        // one with x 160.
        touch(160, 400);
        clicker.deleteEvent(0);
        assertEquals(1, clicker.eventProvider.getEventList().size());
        assertEquals(160, clicker.eventProvider.getEventList().get(0).x);
        // The edit marks the clicker as modified.
        assertTrue(result("isModifyClicker").getBoolean("result"));
    }
}
