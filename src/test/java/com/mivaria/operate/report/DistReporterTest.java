/*
 * Tests that DistReporter passes app start, login and purchase events to the GDTAction, BDConvert
 * and TurboAgent libraries, each of which records its calls as strings in a static CALLS list.
 * start() enables all three channels through conf-init, sets the sem-config reply, clears the
 * reporter and the lists, runs init and ticks past the OAID wait. The assertions compare whole
 * lists, so both the order of calls and the absence of extra calls are checked.
 */
package com.mivaria.operate.report;

import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bytedance.ads.convert.BDConvert;
import com.kwai.monitor.log.TurboAgent;
import com.mivaria.operate.Harness;
import com.mivaria.operate.account.Login;
import com.mivaria.operate.recharge.order.OrderModel;
import com.mivaria.operate.report.dist.BDReporter;
import com.mivaria.operate.report.dist.DistReporter;
import com.mivaria.operate.server.StandInServer;
import com.mivaria.operate.support.AlResult;
import com.qq.gdt.action.GDTAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DistReporterTest {

    private StandInServer server;

    /** Starts the SDK with all three channels enabled and the given sem-config reply. */
    private void start(String semConfig) {
        server = Harness.server();
        server.answer("conf-init", "{\"code\":0,\"result\":{\"semConfig\":{\"bdEnabled\":true,\"gdtEnabled\":true,"
                + "\"ksEnabled\":true,\"gdtAppId\":\"g1\",\"ksAppId\":\"k1\",\"ksAppName\":\"Game\"}}}");
        server.answer("sem-config", semConfig);
        // start runs several times within one test, so the static flag is reset to let init run
        // again.
        DistReporter.initialized = false;
        clear();
        Harness.init(Harness.game());
        // Harness.tick counts seconds, so the millisecond wait is divided by 1000; integer
        // division drops any part of a second left over.
        Harness.tick(DistReporter.OAID_WAIT_MS / 1000);
    }

    private static void clear() {
        GDTAction.CALLS.clear();
        BDConvert.CALLS.clear();
        TurboAgent.CALLS.clear();
    }

    private static void assertCalls(List<String> gdt, List<String> bd, List<String> ks) {
        assertEquals(gdt, GDTAction.CALLS);
        assertEquals(bd, BDConvert.CALLS);
        assertEquals(ks, TurboAgent.CALLS);
    }

    @Test
    public void semSwitchDecidesTheInit() {
        // With switch 0 the vid log is still sent with game_id 1001, but no library is called.
        start("{\"code\":0,\"result\":{\"switch\":0}}");
        assertEquals("1001", server.last("sem-recordVidLog").params.get("game_id"));
        assertCalls(emptyList(), emptyList(), emptyList());

        // With switch 1 each library is initialised with its values from conf-init: g1 for
        // GDTAction, and k1 and Game for TurboAgent.
        start("{\"code\":0,\"result\":{\"switch\":1}}");
        assertEquals(asList("init g1", "start", "logAction START_APP"), GDTAction.CALLS);
        assertTrue(BDConvert.CALLS.get(0).startsWith("init oaid=false: androidId="));
        assertEquals(asList("init k1 Game"), TurboAgent.CALLS);
        assertTrue(DistReporter.initialized);

        // A code 500 reply to sem-config still leaves exactly one TurboAgent call after the lists
        // were cleared.
        start("{\"code\":500}");
        assertEquals(1, TurboAgent.CALLS.size());
    }

    @Test
    public void firstLoginRegistersThenOnlyLogins() {
        start("{\"code\":0,\"result\":{\"switch\":1}}");
        clear();
        // The first OK login sends a register event to all three libraries and a login to
        // GDTAction; a second OK login sends only the GDTAction login.
        Login.getInstance().dispatchResult(AlResult.OK);
        Harness.tick(6);
        assertCalls(asList("register mobile true", "login mobile true"), asList("register phone true"),
                asList("register"));
        clear();
        Login.getInstance().dispatchResult(AlResult.OK);
        Harness.tick(6);
        assertCalls(asList("login mobile true"), emptyList(), emptyList());
    }

    @Test
    public void paidOrderReachesEachChannelOnce() {
        start("{\"code\":0,\"result\":{\"switch\":1}}");
        clear();
        // Channel 71 is reported as alipay, and the price 6.00 appears as 600 for GDTAction, 6 for
        // BDConvert and 6.0 for TurboAgent; exactly one sem-orderReport is sent, carrying pay_id
        // P1.
        OrderModel order = new OrderModel("P1", "Gems", "71", 6.00);
        DistReporter.reportPurchase(order, 0);
        Harness.settle();
        assertCalls(asList("purchase game_item Gems  1 alipay CNY 600 true"),
                asList("purchase game_item Gems  1 alipay ¥ true 6"), asList("pay 6.0"));
        assertEquals(1, server.requests("sem-orderReport").size());
        assertEquals("P1", server.last("sem-orderReport").params.get("pay_id"));

        clear();
        // Reporting the same order again reaches no library and sends no second sem-orderReport.
        DistReporter.reportPurchase(order, 0);
        Harness.settle();
        assertCalls(emptyList(), emptyList(), emptyList());
        assertEquals(1, server.requests("sem-orderReport").size());
        assertEquals("wechat", DistReporter.toPayChannel("72"));

        // a failed payment: Kuaishou's onPay has no success flag, so it is not told
        DistReporter.reportPurchase(new OrderModel("P2", "Gems", "71", 6.00), 1);
        Harness.settle();
        assertCalls(asList("purchase game_item Gems  1 alipay CNY 600 false"),
                asList("purchase game_item Gems  1 alipay ¥ false 6"), emptyList());
    }

    @Test
    public void ttOaIdFailsWithCode3OnTheMainThreadWhereTheDeviceHasNone() {
        List<AlResult<String>> results = new ArrayList<>();
        List<Thread> threads = new ArrayList<>();
        BDReporter.fetchTtOaId(Harness.game(), r -> {
            results.add(r);
            threads.add(Thread.currentThread());
        });
        ShadowPausedLooper main = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
        // The main looper is polled and then idled, so the callback can be checked after it has
        // run; it must run exactly once, with code 3, on the main thread.
        main.poll(10_000);
        main.idle();
        assertEquals(1, results.size());
        assertEquals(3, results.get(0).code());
        assertEquals(Looper.getMainLooper().getThread(), threads.get(0));
    }
}
