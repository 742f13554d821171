/*
 * Gates an action on protocol consent. A stored flag in SdkPreference answers at once; otherwise
 * the protocol dialog runs with the configured text and the silent scene.
 */
package com.mivaria.operate.protocol;

import android.app.Activity;

import com.mivaria.operate.provider.OperateProvider;
import com.mivaria.operate.support.AlListener;
import com.mivaria.operate.support.AlResult;
import com.mivaria.operate.support.Res;
import com.mivaria.operate.support.persist.SdkPreference;

public class ProtocolModel {

    public static final String KEY_PROTOCOL_GRANTED = "KEY_PROTOCOL_GRANTED";

    /**
     * Success when the user agreed before; otherwise CheckProtocolDialog asks: an agreement is kept
     * and succeeds, a refusal (the dialog is cancelled) is code 5.
     */
    public static void onProtocolGrantedCheck(Activity activity, final AlListener<Void> l) {
        if (SdkPreference.get(KEY_PROTOCOL_GRANTED, false)) {
            l.onFinished(AlResult.OK);
            return;
        }
        CheckProtocolDialog dialog = new CheckProtocolDialog(activity,
                OperateProvider.getInstance().getConfig().login.protocol, "silent", r -> {
                    // The consent is stored before the caller hears, so later checks pass without
                    // the dialog.
                    SdkPreference.set(KEY_PROTOCOL_GRANTED, true);
                    l.onFinished(AlResult.OK);
                });
        // Any cancel, whether the refuse button or the back key while the dialog is cancelable,
        // reports code 5, false and the protocol prompt string.
        dialog.setOnCancelListener(d -> l.onFinished(new AlResult<Void>(5, false,
                Res.getString(Res.string("thee_ope_cloud_quick_prompt_protocol")))));
        dialog.show();
    }
}
