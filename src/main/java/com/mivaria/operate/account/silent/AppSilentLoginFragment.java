/*
 * A headless fragment that sends an explicit route intent to the vending package found by
 * SilentLoginConditions, asking it to "login". On a reply it finishes its host activity. With an
 * auth code it runs a type "4" platform login on a fresh presenter; without one it dispatches code
 * 3, which makes Login show the login dialog.
 */
package com.mivaria.operate.account.silent;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import com.mivaria.operate.account.Login;
import com.mivaria.operate.account.dialog.LoginPresenter;
import com.mivaria.operate.impl.vending.action.ImplVendingAppAction;
import com.mivaria.operate.support.AlLog;
import com.mivaria.operate.support.AlResult;
import com.mivaria.operate.support.Res;

/**
 * Asks the vending app for an auth code through its route and logs in with it. No code (the user
 * backed out) ends in code 3, which shows the login dialog.
 */
public class AppSilentLoginFragment extends Fragment {

    public static final int REQUEST_CODE = 0x52;
    public static final String EXTRA_ROUTE = "route";
    public static final String EXTRA_AUTH_CODE = "authCode";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setting the package sends the intent only to the vending app found for this activity.
        Intent intent = new Intent(ImplVendingAppAction.ROUTE_ACTION)
            .setPackage(new SilentLoginConditions(getActivity()).vendingPackage())
            .putExtra(EXTRA_ROUTE, "login");
        startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled result, a null intent and a missing extra all leave code null.
        String code = resultCode == Activity.RESULT_OK && data != null ? data.getStringExtra(EXTRA_AUTH_CODE) : null;
        AlLog.v("[VENDING-LOGIN] result %d, code: %s", resultCode, code);
        // The host activity is finished before dispatching, so the login dialog opens on the
        // game's activity.
        getActivity().finish();
        if (code == null || code.isEmpty()) {
            Login.getInstance().dispatchResult(new AlResult<Void>(3, false, Res.getString(Res.string("thee_ope_account_validate_login_failure"))));
            return;
        }
        // Without a callback the presenter ends in Login.dispatchResult.
        LoginPresenter.newInstance().login("4", code, "KEY_VENDING_LOGIN_SOURCE");
    }
}
