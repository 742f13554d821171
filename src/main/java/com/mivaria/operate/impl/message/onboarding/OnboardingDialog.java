/*
 * Shows a floating onboarding dialog near the bottom-left corner and logs an exposure event each
 * time it is shown. Tapping the main image logs a click, parses the JSON given at construction
 * into a protocol model and passes it to OperateActionImpl.perform with the owner activity. After
 * that tap the dialog closes only when the provider config allows switching or an activity from a
 * package under PACKAGE_PREFIX answers ROUTE_ACTION; otherwise it stays open. Tapping the close
 * image logs its own click and dismisses.
 */
package com.mivaria.operate.impl.message.onboarding;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.mivaria.operate.impl.message.AbsMessageDialog;
import com.mivaria.operate.impl.provider.ImplOpeProvider;
import com.mivaria.operate.impl.report.ImplEventId;
import com.mivaria.operate.impl.support.DLLRes;
import com.mivaria.operate.impl.vending.action.OperateActionImpl;
import com.mivaria.operate.support.AlContext;
import com.mivaria.operate.support.Res;
import com.mivaria.operate.support.app.OnPreventMultipleClickListener;
import com.mivaria.operate.support.track.Tracker;

import org.json.JSONObject;

import java.util.List;

class OnboardingDialog extends AbsMessageDialog {

    /**
     * Intent action that hasVendingApp queries; it is paired with PACKAGE_PREFIX to decide whether
     * a matching app is installed.
     */
    public static final String ROUTE_ACTION = "com.ssbq.vending.action.ROUTE";
    public static final String PACKAGE_PREFIX = "com.ssbq.";

    /**
     * Kept as raw JSON and parsed into a new ProtocolSupportModel on every tap, so each click
     * works from the same source data.
     */
    public final JSONObject data;

    public OnboardingDialog(Activity activity, JSONObject data) {
        super(activity, new Builder().layout(Res.layout("thee_ope_impl_onboarding_dialog")).theme(0));
        this.data = data;
    }

    @Override
    public void setupWindow() {
        super.setupWindow();
        // The close view is bound here, once the layout is inflated, so that findViewById can
        // return it.
        bindCloseButton(findViewById(Res.id("thee_ope_impl_onboarding_iv_close")));
        setViewClickListener(Res.id("thee_ope_impl_onboarding_iv"), new OnPreventMultipleClickListener() {
            @Override
            public void onPreventMultipleClick(View v) {
                Tracker.make("floating_layer_click")
                        .put("current_page", DLLRes.getString(Res.string("thee_ope_impl_on_boarding_dialog_current_page")))
                        .put("element_name", DLLRes.getString(Res.string("thee_ope_impl_on_boarding_dialog_go_to_3387")))
                        .commit();
                // The source attribute is static shared state: it is set before perform runs and
                // stays until some other code assigns it again.
                ImplEventId.EventAttribute.source = DLLRes.getString(Res.string("thee_ope_impl_on_boarding_dialog_report_source"));
                OperateActionImpl.ProtocolSupportModel enter = new OperateActionImpl.ProtocolSupportModel();
                enter.parse(data);
                OperateActionImpl.perform(getOwnerActivity(), enter);
                boolean allowSwitch = ImplOpeProvider.getInstance().getConfigModel().allowSwitch();
                // Without either condition the dialog remains visible after the action, so the
                // user can tap it again.
                if (allowSwitch || hasVendingApp()) {
                    dismiss();
                }
            }
        });
    }

    @Override
    public int getOffsetX() {
        // Offsets are given in dp and converted to pixels for the current screen density.
        return DLLRes.dip2px(24f);
    }

    @Override
    public int getOffsetY() {
        return DLLRes.dip2px(70f);
    }

    @Override
    public int getGravity() {
        return Gravity.LEFT | Gravity.BOTTOM;
    }

    /**
     * Asks the package manager for activities that handle ROUTE_ACTION with MATCH_DEFAULT_ONLY and
     * returns true at the first one whose package name starts with PACKAGE_PREFIX. Handlers from
     * other packages are ignored, and an empty result gives false.
     */
    public final boolean hasVendingApp() {
        Intent vendingIntent = new Intent(ROUTE_ACTION);
        PackageManager pm = AlContext.appContext().getPackageManager();
        List<ResolveInfo> infoList = pm.queryIntentActivities(vendingIntent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo info : infoList) {
            String pkgName = info.activityInfo.packageName;
            if (pkgName.startsWith(PACKAGE_PREFIX)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void show() {
        // Exposure is logged on every call, before the base class displays the window.
        Tracker.make("floating_layer_exposure")
                .put("current_page", DLLRes.getString(Res.string("thee_ope_impl_on_boarding_dialog_current_page")))
                .commit();
        super.show();
    }

    /**
     * The close click logs the page and the element name, then dismisses, which also fires any
     * dismiss listener set on the dialog.
     */
    public final void bindCloseButton(ImageView closeButton) {
        closeButton.setOnClickListener(v -> {
            Tracker.make("floating_layer_click")
                    .put("current_page", DLLRes.getString(Res.string("thee_ope_impl_on_boarding_dialog_current_page")))
                    .put("element_name", DLLRes.getString(Res.string("thee_ope_impl_trial_play_close")))
                    .commit();
            dismiss();
        });
    }


}
