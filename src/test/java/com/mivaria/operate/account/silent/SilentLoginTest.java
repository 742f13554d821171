/*
 * Tests the silent login paths tried when the game calls login. These are an auth code read from
 * the APK's zip comment, a fallback to an encoded file in external storage, an auth code returned
 * by the vending app, the protocol check, and the storage permission request on API 28; a last
 * test covers the Exp report's device fields. start() picks the conf-init login options,
 * initialises the SDK and logs out. Each successful path ends with pickFirstAccount(), because the
 * game's callback reports success once an account is entered.
 */
package com.mivaria.operate.account.silent;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.widget.CheckBox;

import com.mivaria.operate.Harness;
import com.mivaria.operate.account.StorageUtils;
import com.mivaria.operate.account.dialog.LoginDialog;
import com.mivaria.operate.account.onekey.report.Exp;
import com.mivaria.operate.api.TheeOperate;
import com.mivaria.operate.component.OperateActivity;
import com.mivaria.operate.impl.vending.action.ImplVendingAppAction;
import com.mivaria.operate.protocol.CheckProtocolDialog;
import com.mivaria.operate.provider.OperateProvider;
import com.mivaria.operate.server.StandInServer;
import com.mivaria.operate.support.AlResult;
import com.mivaria.operate.support.Res;
import com.mivaria.operate.support.app.AbsActivity;
import com.mivaria.operate.support.network.Request;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SilentLoginTest {

    /**
     * Package info whose authCode pk-7 the package login sends as code.
     */
    private static final String PACKAGE_INFO = "{\"authCode\":\"pk-7\"}";
    private final List<AlResult<Void>> results = new ArrayList<>();
    private StandInServer server;
    private Activity game;

    private void start(String login) {
        server = Harness.server();
        // The login object decides which silent ways the SDK may try.
        server.answer("conf-init", "{\"code\":0,\"result\":{\"login\":" + login + "}}");
        game = Harness.game();
        Harness.init(game);
        TheeOperate.logout();
    }

    private void login() {
        TheeOperate.login(game, results::add);
        Harness.settle();
    }

    private AlResult<Void> last() {
        return results.get(results.size() - 1);
    }

    private void pickFirstAccount() {
        Harness.pickFirstAccount();
        // Success is checked after entering an account, not after the silent login request.
        assertTrue(last().success());
        assertTrue(TheeOperate.isLogin());
    }

    @Test
    public void packageLoginSendsTheAuthCodeOfTheApkComment() throws Exception {
        start("{\"packageLogin\":true}");
        File apk = File.createTempFile("base", ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            // The zip comment of the file that sourceDir points to is where the package login
            // reads its info.
            zip.setComment(PACKAGE_INFO);
        }
        game.getApplicationInfo().sourceDir = apk.getPath();
        login();
        StandInServer.Req req = server.last("account-login");
        // The package login is sent with type "2" and the comment's auth code.
        assertEquals("2", req.params.get("type"));
        assertEquals("pk-7", req.params.get("code"));
        pickFirstAccount();
    }

    @Test
    public void failedPackageLoginFallsBackToTheStorageFile() throws Exception {
        start("{\"packageLogin\":true,\"storageLogin\":true}");
        // Gives the package info directly instead of through an APK comment.
        OperateProvider.getInstance().setPackageLoginInfo(PACKAGE_INFO);
        File file = new File(Environment.getExternalStorageDirectory(), StorageUtils.SDK);
        file.getParentFile().mkdirs();
        // The storage file holds the code Base64-encoded without line breaks; the SDK sends it
        // decoded.
        Files.write(file.toPath(), Base64.encode("st-9".getBytes(), Base64.NO_WRAP));
        server.answer("account-login", "{\"code\":9,\"message\":\"expired\"}");
        TheeOperate.login(game, results::add);
        // Lets the first account-login run against the refusal; the answer is then swapped to a
        // success for the storage login that follows.
        Request.EXECUTOR.submit(() -> { }).get();
        server.answer("account-login", "{\"code\":0,\"result\":{\"uid\":\"p1\",\"token\":\"pt-1\"}}");
        Harness.settle();
        List<StandInServer.Req> logins = server.requests("account-login");
        assertEquals(2, logins.size());
        // The second request is the storage login, with type "3" and the decoded file content.
        assertEquals("3", logins.get(1).params.get("type"));
        assertEquals("st-9", logins.get(1).params.get("code"));
        // The refused package login gives the game no result.
        assertTrue(results.isEmpty());
        pickFirstAccount();
    }

    private void installVendingApp() {
        ComponentName app = new ComponentName("com.ssbq.vending", "com.ssbq.vending.Route");
        IntentFilter route = new IntentFilter(ImplVendingAppAction.ROUTE_ACTION);
        // Implicit activity intents resolve only to filters with CATEGORY_DEFAULT, so the route
        // filter needs it.
        route.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(game.getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(game.getPackageManager()).addIntentFilterForActivity(app, route);
    }

    @Test
    public void vendingAppAnswersTheAuthCode() {
        start("{\"storageLogin\":true}");
        installVendingApp();
        login();
        Intent started = shadowOf(game).getNextStartedActivity();
        // The SDK opens OperateActivity with AppSilentLoginFragment, which asks the vending
        // package for a result.
        assertEquals(AppSilentLoginFragment.class.getName(), started.getStringExtra(AbsActivity.EXTRA_FRAGMENT));
        Activity host = Robolectric.buildActivity(OperateActivity.class, started).setup().get();
        Intent request = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals("com.ssbq.vending", request.getPackage());
        // The vending app answers RESULT_OK with the extra authCode, which is sent as code in
        // account-login.
        shadowOf(host).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("authCode", "vd-3"));
        Harness.settle();
        assertEquals("vd-3", server.last("account-login").params.get("code"));
        pickFirstAccount();
    }

    @Test
    public void nothingPossibleGivesCode3AndTheLoginDialog() {
        start("{}");
        login();
        // An empty login object allows no silent way, so the game gets code 3 with the
        // validate-failure text and the login dialog opens.
        assertEquals(3, last().code());
        assertEquals(Res.getString(Res.string("thee_ope_account_validate_login_failure")), last().message());
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown instanceof LoginDialog && shown.isShowing());
    }

    @Test
    public void theLoginButtonLogsInThroughTheVendingAppWithoutThePlatformApp() {
        start("{}");
        login();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The vending app is installed only after the dialog is open, and no platform app is
        // registered.
        installVendingApp();
        ((CheckBox) dialog.findViewById(Res.id("thee_ope_account_id_app_cb_agreement"))).setChecked(true);
        // The agreement box was checked by hand just before, so this tap skips the protocol
        // prompt.
        dialog.findViewById(Res.id("thee_ope_account_id_app_tv_auth")).performClick();
        Intent started = shadowOf(game).getNextStartedActivity();
        // Without the platform app, the login button goes to the vending app through
        // AppSilentLoginFragment.
        assertEquals(AppSilentLoginFragment.class.getName(), started.getStringExtra(AbsActivity.EXTRA_FRAGMENT));
    }

    @Test
    public void refusedProtocolShowsThePromptAndAnAgreementIsKept() {
        start("{\"silentProtocolCheck\":true,\"protocol\":\"Terms\"}");
        login();
        Dialog protocol = ShadowDialog.getLatestDialog();
        assertTrue(protocol instanceof CheckProtocolDialog);
        // button2 is the negative button: refusing toasts the protocol prompt and gives the game
        // no result.
        protocol.findViewById(android.R.id.button2).performClick();
        Harness.settle();
        assertEquals(Res.getString(Res.string("thee_ope_cloud_quick_prompt_protocol")), ShadowToast.getTextOfLatestToast());
        assertTrue(results.isEmpty());

        login();
        // The second login asks again; agreeing lets it go on, and with no silent way it ends in
        // code 3.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        Harness.settle();
        assertEquals(3, last().code());
        login();
        // The third login asks nothing more because the agreement is kept; it adds one result and
        // opens the login dialog.
        assertEquals(2, results.size());
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDialog);
    }

    @Test
    public void api28AsksForStorageAndADenialStillLogsIn() {
        start("{\"packageLogin\":true,\"storageLogin\":true}");
        OperateProvider.getInstance().setPackageLoginInfo(PACKAGE_INFO);
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        int sdk = Build.VERSION.SDK_INT;
        Activity host;
        Intent request;
        // SDK_INT is a static field, so it is set to 28 through reflection for this login and
        // restored in finally, so that a failed assertion cannot leave it changed.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        try {
            login();
            Intent started = shadowOf(game).getNextStartedActivity();
            // At API 28 the login first opens PermissionFragment, whose host asks for both storage
            // permissions.
            assertEquals(PermissionFragment.class.getName(), started.getStringExtra(AbsActivity.EXTRA_FRAGMENT));
            host = Robolectric.buildActivity(OperateActivity.class, started).setup().get();
            request = shadowOf(host).getNextStartedActivityForResult().intent;
        } finally {
            // Restored before the permission result is delivered, so the rest of the flow runs at
            // the original level.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertArrayEquals(storage, request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES));
        // Both permissions are denied, in the shape of a permission-request result.
        shadowOf(host).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, storage)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS,
                        new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED}));
        Harness.settle();
        assertTrue(host.isFinishing());
        assertFalse(OperateProvider.getInstance().isStoragePermissionGranted());
        // The denial is recorded, the host finishes, and login goes on with the package code pk-7.
        assertEquals("pk-7", server.last("account-login").params.get("code"));
    }

    @Test
    public void expCarriesTheSimCarrierAndTheResult() throws Exception {
        Harness.server();
        game = Harness.game();
        Harness.init(game);
        // Sets the SIM operator from which Exp builds its device fields.
        shadowOf(game.getSystemService(TelephonyManager.class)).setSimOperator("46001");
        JSONObject kv = new Exp().setSubject(Exp.PRE_LOGIN_TYPE)
                .putResult(new AlResult<Void>(2, false, "no number")).build().getJSONObject("kv");
        assertEquals("unicom", kv.getJSONObject("device").getString("carrier"));
        assertEquals("3436303031", kv.getJSONObject("device").getString("mnc_now"));
        assertEquals(2, kv.getJSONObject("result").getInt("code"));
        assertEquals("no number", kv.getJSONObject("result").getString("message"));
        assertEquals(Exp.PRE_LOGIN_TYPE, kv.getString("subject"));
    }
}
