package com.mivaria.operate.impl.message.welfare;

import com.mivaria.operate.impl.message.MessageDialog;
import com.mivaria.operate.impl.message.MessageModel;

import org.json.JSONObject;

/** Popup message id 4, the welfare notice: the plain message popup of the item. */
public class WelfareMessage extends MessageModel {

    public MessageDialog dialog;

    public WelfareMessage(int index, JSONObject json) {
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
