/*
 * A headless fragment that sends the platform app's auth request when it is created and waits for
 * the reply. It finishes its host activity either way. When the reply carries an auth code, the
 * fragment tags the login event as an app login and runs a platform login of type "1" on a fresh
 * LoginPresenter.
 */
package com.mivaria.operate.account.app;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.mivaria.operate.account.dialog.LoginPresenter;
import com.mivaria.operate.action.PlatformHelper;
import com.mivaria.operate.report.EventId;
import com.mivaria.operate.support.AlLog;
import com.mivaria.operate.support.Res;

/**
 * Asks the platform app for an auth code and hands it to the platform login ("1").
 */
public class AppLoginFragment extends Fragment {

    public static final int REQUEST_AUTH = 1001;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The request goes out as soon as the fragment is created; the reply arrives in
        // onActivityResult, whose requestCode is not checked.
        startActivityForResult(PlatformHelper.authIntent(), REQUEST_AUTH);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or no code: the login dialog stays for another try.
        final String code = resultCode == Activity.RESULT_OK && data != null
                ? data.getStringExtra(PlatformHelper.EXTRA_AUTH_CODE) : null;
        // The host activity finishes before the code is checked, so it closes even when there is
        // no code.
        getActivity().finish();
        if (TextUtils.isEmpty(code)) {
            AlLog.d("[AppLoginFragment] no auth code, result %d", resultCode);
            return;
        }
        // The login type is set before the login starts, so events raised during it carry the
        // app-login label.
        EventId.EventAttribute.loginType = Res.getString(Res.string("thee_ope_event_id_login_app"));
        // The fresh presenter has no callback, so its outcome ends in Login.dispatchResult.
        LoginPresenter.newInstance().login("1", code, "KEY_APP_LOGIN_SOURCE");
    }
}
