/*
 * Queue message that shows an OnboardingDialog when it is consumed and reports completion when
 * that dialog is dismissed.
 */
package com.mivaria.operate.impl.message.onboarding;

import android.app.Activity;

import com.mivaria.operate.impl.message.MessageModel;
import com.mivaria.operate.impl.provider.ImplOpeProvider;

import org.json.JSONObject;

public class OnboardingMessage extends MessageModel {

    public OnboardingDialog dialog;

    public OnboardingMessage(int index, JSONObject json) {
        super(index, json);
    }

    @Override
    public void onConsume(MessageModel message) {
        Activity activity = ImplOpeProvider.getInstance().activity();
        // optJSONObject gives null when "enter" is missing or is not an object, and the dialog
        // then keeps that null as its data.
        dialog = new OnboardingDialog(activity, json.optJSONObject("enter"));
        // complete runs on any dismissal, including the one that onDiscard triggers.
        dialog.setOnDismissListener(dialog -> complete());
        dialog.show();
    }

    @Override
    public void onDiscard() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
