/*
 * Drives the IM push component through broadcasts and Android services, and checks listener
 * dispatch, state reporting, process wiring, report configuration, receipt storage and per-id
 * preferences. setUp resets shared singletons before each test. ImProvider gets the application
 * context and a released client, IMContext loses its message listeners, and every state change is
 * recorded into the states list. Host and daemon commands are package-scoped broadcasts whose
 * "action" extra names the command. Each is followed by Harness.settle so the receivers have run
 * before any assertion.
 */
package com.mivaria.operate.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.Process;

import com.mivaria.operate.Harness;
import com.mivaria.operate.im.message.PBThee;
import com.mivaria.operate.im.port.api.PushResult;
import com.mivaria.operate.im.port.api.State;
import com.mivaria.operate.im.port.bean.Config;
import com.mivaria.operate.im.port.bean.ReceiptModel;
import com.mivaria.operate.im.port.component.MultiPersist;
import com.mivaria.operate.im.port.control.IMContext;
import com.mivaria.operate.im.port.control.broadcast.DaemonBroadcastReceiver;
import com.mivaria.operate.im.port.control.provider.TheePushProvider;
import com.mivaria.operate.im.port.control.service.CancelService;
import com.mivaria.operate.im.port.control.service.DeliverService;
import com.mivaria.operate.im.port.control.service.HostService;
import com.mivaria.operate.im.port.model.provider.ImProvider;
import com.mivaria.operate.im.port.model.report.Report;
import com.mivaria.operate.im.port.model.report.database.receipt.ReceiptContact;
import com.mivaria.operate.im.port.model.report.task.ReportConfTask;
import com.mivaria.operate.server.StandInServer;
import com.mivaria.operate.support.AlContext;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowProcess;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImTest {
    private Application app;
    /**
     * Filled by the stateListener set in setUp; JUnit builds a new instance per test method, so
     * the list starts empty in each test.
     */
    private final List<State> states = new ArrayList<>();

    @Before
    public void setUp() {
        app = Harness.game().getApplication();
        ImProvider.setContext(app);
        // Releasing the shared client first keeps a state set by an earlier test from leaking into
        // this one.
        ImProvider.getClient().release();
        IMContext.getInstance().getMessageListeners().clear();
        // Routes state_changed broadcasts and DeliverService reports into states for the
        // assertions.
        IMContext.getInstance().stateListener = states::add;
    }

    private void send(String action, String what, Intent extras) {
        // The intent action selects the host or daemon receiver, the "action" extra carries the
        // command, and setPackage keeps delivery within this app.
        app.sendBroadcast(extras.setAction(action).setPackage(app.getPackageName()).putExtra("action", what));
        Harness.settle();
    }

    private void host(String what, Intent extras) {
        send("com.mivaria.im.action.HOST_MESSAGE", what, extras);
    }

    private void daemon(String what) {
        send("com.mivaria.im.push.action.DAEMON_MESSAGE", what, new Intent());
    }

    /**
     * Builds one notify entry with the messageId and content keys that the push_message handler
     * turns into a PushResult.
     */
    private static Bundle notify(String id, String content) {
        Bundle b = new Bundle();
        b.putString("messageId", id);
        b.putString("content", content);
        return b;
    }

    /**
     * Robolectric's getNextStartedService consumes the entry it returns, so successive calls see
     * successive service starts.
     */
    private String nextStarted() {
        return shadowOf(app).getNextStartedService().getComponent().getClassName();
    }

    @Test
    public void pushMessageReachesListenersAndDropsNullOnes() {
        List<List<PushResult>> got = new ArrayList<>();
        // A null listener is registered on purpose; dispatch must skip it and drop it, which the
        // final size check of 1 confirms.
        IMContext.getInstance().getMessageListeners().add(null);
        IMContext.getInstance().getMessageListeners().add(got::add);
        ArrayList<Parcelable> notifies = new ArrayList<>(Arrays.asList(notify("m1", "hi"), notify("m2", "bye")));
        // Two notifies in one broadcast arrive as one list of two results, so the listener is
        // called once, not once per message.
        host("push_message", new Intent().putParcelableArrayListExtra("notifies", notifies));
        assertEquals(1, got.size());
        assertEquals(2, got.get(0).size());
        assertEquals("m2", got.get(0).get(1).messageId);
        assertEquals("bye", got.get(0).get(1).content);
        assertEquals(1, IMContext.getInstance().getMessageListeners().size());
    }

    @Test
    public void stateChangedGivesTheStateOrOffline() {
        host("state_changed", new Intent().putExtra("state", "ONLINE"));
        // With no state extra the handler falls back to OFFLINE, so states holds ONLINE then
        // OFFLINE.
        host("state_changed", new Intent());
        assertEquals(Arrays.asList(State.ONLINE, State.OFFLINE), states);
    }

    @Test
    public void wakeUpReachesThePushProcessAndStartsEachServiceAndReleaseStopsThem() throws Exception {
        PackageManager pm = app.getPackageManager();
        String push = app.getPackageName() + ":push";
        String authority = app.getPackageName() + ".TheePushProvider";
        // The manifest places the provider, DeliverService and DaemonBroadcastReceiver in the
        // ":push" process, while HostService stays in the main process.
        ProviderInfo provider = pm.resolveContentProvider(authority, 0);
        assertEquals(TheePushProvider.class.getName(), provider.name);
        assertEquals(push, provider.processName);
        assertEquals(push, pm.getServiceInfo(new ComponentName(app, DeliverService.class), 0).processName);
        assertEquals(push, pm.getReceiverInfo(new ComponentName(app, DaemonBroadcastReceiver.class), 0).processName);
        assertEquals(app.getPackageName(), pm.getServiceInfo(new ComponentName(app, HostService.class), 0).processName);
        List<Uri> woken = new ArrayList<>();
        // Overriding getType records every URI the host queries, which makes the wake-up touching
        // the provider visible.
        ShadowContentResolver.registerProviderInternal(authority, new TheePushProvider() {
            @Override
            public String getType(Uri uri) {
                woken.add(uri);
                return null;
            }
        });
        // A host wake_up queries the push provider once at its bare authority URI and starts
        // DeliverService.
        host("wake_up", new Intent());
        assertEquals(Arrays.asList(Uri.parse("content://" + authority)), woken);
        assertEquals(DeliverService.class.getName(), nextStarted());
        // The daemon's wake_up goes the other way and starts HostService.
        daemon("wake_up");
        assertEquals(HostService.class.getName(), nextStarted());

        ImProvider.Client client = ImProvider.getClient();
        // Setting ONLINE first lets the later OFFLINE check show that release changed the state.
        client.state = State.ONLINE;
        daemon("release");
        assertEquals(HostService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(State.OFFLINE, client.getState());
        // release also kills the current process, which ShadowProcess records instead of ending
        // the test JVM.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void deliverServiceTracksTheClientStateToTheHost() {
        ImProvider.getClient().state = State.ONLINE;
        // One command with start id 1: the service reports the client's ONLINE state to the host
        // and then stops itself.
        ServiceController<DeliverService> service = Robolectric.buildService(DeliverService.class).create().startCommand(0, 1);
        Harness.settle();
        assertEquals(Arrays.asList(State.ONLINE), states);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void cancelServiceGoesForegroundOnAChannelAndStopsItselfInAFreshProcess() throws Exception {
        // The field is private and static, so reflection with setAccessible is needed, and
        // set(null, null) targets the static value.
        Field context = AlContext.class.getDeclaredField("context");
        context.setAccessible(true);
        context.set(null, null); // no SDK start in this process
        ServiceController<CancelService> service = Robolectric.buildService(CancelService.class).create();
        // The foreground notification is read right after create and before any command, so going
        // foreground happens in onCreate.
        Notification n = shadowOf(service.get()).getLastForegroundNotification();
        // The notification's channel must be registered in NotificationManager, since recent
        // Android versions reject foreground notifications on unknown channels.
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel(n.getChannelId()));
        service.startCommand(0, 1);
        assertTrue(shadowOf(service.get()).isForegroundStopped());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void reportConfigPullAppliesTheServerConfigAndKeepsItOnRefusal() throws Exception {
        StandInServer server = Harness.server();
        // Starting HostService leads to the report config pull, and settle lets the im-config
        // request finish before Report.config is read.
        Robolectric.buildService(HostService.class).create().startCommand(0, 1);
        Harness.settle();
        // Expected values are read from example/data/im-config.json, relative to the test run's
        // working directory, so the assertions follow that file instead of fixed numbers.
        JSONObject event = new JSONObject(new String(Files.readAllBytes(Paths.get("example/data/im-config.json"))))
                .getJSONObject("result").getJSONObject("reportEvent");
        Config config = Report.config;
        assertEquals(event.getInt("interval"), config.reportInterval);
        assertEquals(event.getInt("limit"), config.reportLimit);
        assertEquals(new HashSet<>(Arrays.asList("content", "title")), config.excludeFields);
        assertEquals(PBThee.Config.ReportEvent.RuntimeLog.Level.WARN_VALUE, config.logLevel);
        // The app id travels as an app-id header, not as a request parameter.
        assertEquals("thee-im-demo", server.last("im-config").headers.get("app-id"));

        server.answer("im-config", "{\"code\":1,\"message\":\"refused\"}");
        // Running the task directly repeats the pull synchronously against the refusing answer.
        new ReportConfTask().run();
        // assertSame rather than assertEquals: a refusal must leave the very same Config object in
        // place.
        assertSame(config, Report.config);
    }

    @Test
    public void receiptsAreStoredPagedAndDeleted() {
        // Its onCreate runs ReceiptContact's own table SQL, so the table matches what
        // ReceiptContact reads and writes.
        SQLiteOpenHelper helper = new SQLiteOpenHelper(app, "im_receipt.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL(ReceiptContact.CREATE_TABLE_SQL);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        // Inserted in the order r1, r2, r3, each with 0 as the first constructor argument.
        for (String id : new String[]{"r1", "r2", "r3"}) {
            ReceiptContact.insert(helper, new ReceiptModel(0, PBThee.Event.newBuilder().setMessageId(id).build()));
        }
        assertEquals(3, ReceiptContact.count(helper));
        // query(helper, 1, 2) skips one row and returns two, so with r1 to r3 it yields r2 then r3
        // in insertion order.
        List<ReceiptModel> page = ReceiptContact.query(helper, 1, 2);
        assertEquals(2, page.size());
        assertEquals("r2", page.get(0).getEvent().getMessageId());
        assertEquals("r3", page.get(1).getEvent().getMessageId());

        // Deleting the returned page removes exactly r2 and r3.
        ReceiptContact.deleteByIds(helper, page);
        // A limit of -1 returns every remaining row, here only r1.
        List<ReceiptModel> left = ReceiptContact.query(helper, 0, -1);
        assertEquals(1, left.size());
        assertEquals("r1", left.get(0).getEvent().getMessageId());
        ReceiptContact.clear(helper);
        assertEquals(0, ReceiptContact.count(helper));
    }

    @Test
    public void prefValuesArePerUniqueId() {
        // Two separate createFor("user", "1") calls reach the same stored value, while id "2" sees
        // none, so storage is keyed by the unique id.
        MultiPersist.createFor("user", "1").getPref("im").putLong("seen", 42L);
        assertEquals(42L, MultiPersist.createFor("user", "1").getPref("im").getLongOrDefault("seen", -1));
        // getString on a key that is absent for this id gives null, not a default.
        assertNull(MultiPersist.createFor("user", "2").getPref("im").getString("seen"));
    }
}
