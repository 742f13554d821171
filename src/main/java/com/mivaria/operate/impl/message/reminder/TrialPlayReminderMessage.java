package com.mivaria.operate.impl.message.reminder;

import com.mivaria.operate.impl.message.MessageDialog;
import com.mivaria.operate.impl.message.MessageModel;

import org.json.JSONObject;

/** Popup message id 5, the trial-play reminder: the plain message popup of the item. */
public class TrialPlayReminderMessage extends MessageModel {

    public MessageDialog dialog;

    public TrialPlayReminderMessage(int index, JSONObject json) {
        super(index, json);
    }

    @Override
    public void onConsume(MessageModel last) {
        dialog = MessageDialog.show(this);
    }

    @Override
    public void onDiscard() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
