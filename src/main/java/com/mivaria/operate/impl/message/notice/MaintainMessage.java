package com.mivaria.operate.impl.message.notice;

import com.mivaria.operate.impl.message.MessageDialog;
import com.mivaria.operate.impl.message.MessageModel;

import org.json.JSONObject;

/** Popup message id 2, the maintenance notice: the plain message popup of the item. */
public class MaintainMessage extends MessageModel {

    public MessageDialog dialog;

    public MaintainMessage(int index, JSONObject json) {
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
