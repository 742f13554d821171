package com.mivaria.operate.impl.message.multiapp;

import com.mivaria.operate.impl.message.MessageDialog;
import com.mivaria.operate.impl.message.MessageModel;

import org.json.JSONObject;

/** Popup message id 1, the multi-app (dual-open) notice: the plain message popup of the item. */
public class MultiAppMessage extends MessageModel {

    public MessageDialog dialog;

    public MultiAppMessage(int index, JSONObject json) {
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
