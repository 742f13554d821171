/*
 * Static helpers that wire the app-login panel of a LoginDialog. They fill the app name, logo,
 * agreement text and labels from the dialog entity. They attach handlers that start app login,
 * open customer service, hand off to another login method, or keep the two agreement checkboxes in
 * step. Each click handler sets the shared clickName and pageName before calling reportClick.
 * Login opens a fragment activity when PlatformHelper reports app support, and otherwise shows a
 * download prompt.
 */
package com.mivaria.operate.account.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.mivaria.operate.account.app.AppLoginFragment;
import com.mivaria.operate.action.PlatformHelper;
import com.mivaria.operate.action.VendingAppDownload;
import com.mivaria.operate.component.ALabelSupport;
import com.mivaria.operate.component.AlignTextView;
import com.mivaria.operate.component.OperateActivity;
import com.mivaria.operate.extension.ics.CustomerProvider;
import com.mivaria.operate.protocol.CheckProtocolDialog;
import com.mivaria.operate.report.EventId;
import com.mivaria.operate.report.EventReport;
import com.mivaria.operate.support.AlListener;
import com.mivaria.operate.support.AlResult;
import com.mivaria.operate.support.Res;
import com.mivaria.operate.support.app.AbsActivity;
import com.mivaria.operate.support.app.OnPreventMultipleClickListener;
import com.mivaria.operate.support.network.NetworkImageLoader;
import com.mivaria.operate.support.network.NetworkImageView;

import java.util.ArrayList;

/**
 * AppLayoutInflater
 *
 *@Package com.mivaria.operate.account.dialog
 */
class AppLayoutInflater {


    /**
     * 点击登录按钮
     */
    public static void bindLoginButton(final LoginDialog dialog, final LoginDialogEntity entity) {
        final Activity activity = dialog.getOwnerActivity();
        TextView tvLogin = dialog.findViewById(Res.id("thee_ope_account_id_app_tv_auth"));
        // Both checkboxes are looked up because the app panel and the account panel keep their
        // agreement state in step.
        final CheckBox cbApp = dialog.findViewById(Res.id("thee_ope_account_id_app_cb_agreement"));
        final CheckBox cbAccount = dialog.findViewById(Res.id("thee_ope_account_id_cb_agreement"));
        tvLogin.setOnClickListener(new OnPreventMultipleClickListener() {
            @Override
            public void onPreventMultipleClick(View view) {
                EventId.EventAttribute.clickName = Res.getString(Res.string("thee_ope_event_id_login_dialog_login_button"));
                EventId.EventAttribute.pageName = Res.getString(Res.string("thee_ope_event_id_login_dialog_app_login"));
                EventReport.reportClick();
                // With the agreement already ticked, login starts at once. Otherwise the protocol
                // dialog is shown, and when it finishes both boxes are ticked before login starts.
                if (cbApp.isChecked()) {
                    startAppLogin(activity);
                } else {
                    new CheckProtocolDialog(activity, entity.getProtocol(), "quick",
                            new AlListener<Boolean>() {
                                @Override
                                public void onFinished(AlResult<Boolean> result) {
                                    cbApp.setChecked(true);
                                    cbAccount.setChecked(true);
                                    startAppLogin(activity);
                                }
                            })
                            .show();
                }
            }
        });
    }

    public static void launchAppLogin(final Activity activity) {
        // When supported, OperateActivity opens hosting AppLoginFragment with the translucent
        // theme; otherwise the flow moves to the download prompt.
        if (PlatformHelper.isAppSupported(true)) {
            new AbsActivity.Launcher(activity, OperateActivity.class)
                    .fragment(AppLoginFragment.class)
                    .theme(Res.style("thee.Operate.Theme.Activity.Translucent"))
                    .start();
        } else {
            openAppLogin(activity);
        }
    }

    private static void openAppLogin(final Activity activity) {
        // The download source is set before the download prompt is shown, so reads of it
        // afterwards carry the login-dialog referrer.
        EventId.EventAttribute.downloadSource = Res.getString(
                Res.string("thee_ope_event_id_vending_app_download_pop_referrer_login_dialog"));
        new VendingAppDownload().show(activity, false);
    }

    /**
     * Entry point used by bindLoginButton; it only forwards to launchAppLogin.
     */
    public static void startAppLogin(Activity activity) {
        launchAppLogin(activity);
    }

    /**
     * 点击其他登录方式
     */
    public static void bindOtherLogin(final LoginDialog dialog, final AlListener<Void> l) {
        dialog.findViewById(Res.id("thee_ope_account_id_app_ll_start_collection"))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventId.EventAttribute.clickName = Res.getString(Res.string("thee_ope_event_id_login_dialog_other_login_action"));
                        EventId.EventAttribute.pageName = Res.getString(Res.string("thee_ope_event_id_login_dialog_app_login"));
                        EventReport.reportClick();
                        // The listener receives AlResult.OK, and the caller decides what switching
                        // to another login method means.
                        l.onFinished(AlResult.OK);
                    }
                });
    }

    /**
     * 点击帮助按钮
     */
    public static void bindHelpButton(final LoginDialog dialog) {
        TextView tvHelp = dialog.findViewById(Res.id("thee_ope_account_id_app_tv_help"));
        tvHelp.setOnClickListener(new OnPreventMultipleClickListener() {
            @Override
            public void onPreventMultipleClick(View view) {
                // Customer service opens before the click is reported.
                CustomerProvider.getInstance().openCustomerService(dialog.getOwnerActivity(), true);
                EventId.EventAttribute.clickName = Res
                        .getString(Res.string("thee_ope_event_id_login_dialog_help_button"));
                EventId.EventAttribute.pageName = Res
                        .getString(Res.string("thee_ope_event_id_login_dialog_app_login"));
                EventReport.reportClick();
            }
        });

    }

    /**
     * 绑定应用登录视图
     */
    public static void bindAppViews(final LoginDialog dialog, final LoginDialogEntity entity,
            final ArrayList<String> list) {
        final Activity activity = dialog.getOwnerActivity();
        TextView tvAppName = dialog.findViewById(Res.id("thee_ope_account_id_app_tv_type_app"));
        NetworkImageView ivApp = dialog.findViewById(Res.id("thee_ope_account_id_app_niv_logo"));
        AlignTextView atvProtocol = dialog.findViewById(Res.id("thee_ope_account_id_app_atv_agreement"));
        TextView tvLogin = dialog.findViewById(Res.id("thee_ope_account_id_app_tv_auth"));
        TextView tvVisitor = dialog.findViewById(Res.id("thee_ope_account_id_app_tv_start_collection"));
        TextView tvHelp = dialog.findViewById(Res.id("thee_ope_account_id_app_tv_help"));
        APPLoginEntity appLoginEntity = entity.getAppLoginEntity();
        tvAppName.setText(appLoginEntity.getAppName());
        // Loads the logo into ivApp, using the same placeholder drawable while loading and on
        // error.
        NetworkImageLoader.newInstance(3)
                .url(appLoginEntity.getLogoUrl())
                .extraHeaders("referer", "https://sdk.example")
                .defaultImageResId(Res.drawable("thee_ope_net_ic_non_default"))
                .errorImageResId(Res.drawable("thee_ope_net_ic_non_default"))
                .into(ivApp);

        atvProtocol.setAlignText(appLoginEntity.getAgreement(), Res.color("thee_ope_color_bind_skip"), 3, 12);
        atvProtocol.setOnALabelClick(new AlListener<ALabelSupport.Result>() {
            @Override
            public void onFinished(AlResult<ALabelSupport.Result> result) {
                // Label taps in the agreement text are forwarded to ALabelSupport with the owner
                // activity.
                ALabelSupport.handleLabelClick(activity, result.data());
            }
        });

        tvLogin.setText(appLoginEntity.getLoginText());
        tvVisitor.setText(appLoginEntity.getOtherLoginText());
        tvHelp.setText(appLoginEntity.getHelpText());
        // INVISIBLE keeps the layout space, so the panel does not shift when the list is empty.
        dialog.findViewById(Res.id("thee_ope_account_id_app_ll_start_collection"))
                .setVisibility(list.isEmpty() ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * 点击勾选框是否勾选协议
     */
    public static void bindAgreementCheck(final LoginDialog dialog) {
        final CheckBox cbApp = dialog.findViewById(Res.id("thee_ope_account_id_app_cb_agreement"));
        final CheckBox cbAccount = dialog.findViewById(Res.id("thee_ope_account_id_cb_agreement"));
        cbApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The account checkbox mirrors the app checkbox on every click. The click is
                // reported only when the box is ticked, so unticking sets the attributes but sends
                // no report.
                cbAccount.setChecked(cbApp.isChecked());
                EventId.EventAttribute.clickName = Res.getString(Res.string("thee_ope_event_id_login_dialog_policy_check"));
                EventId.EventAttribute.pageName = Res.getString(Res.string("thee_ope_event_id_login_dialog_app_login"));
                if (cbApp.isChecked()) {
                    EventReport.reportClick();
                }
            }
        });
    }

}
