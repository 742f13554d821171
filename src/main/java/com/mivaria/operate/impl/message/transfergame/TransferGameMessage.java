package com.mivaria.operate.impl.message.transfergame;

import com.mivaria.operate.impl.message.MessageDialog;
import com.mivaria.operate.impl.message.MessageModel;

import org.json.JSONObject;

/** Popup message id 6, the game-transfer notice: the plain message popup of the item. */
public class TransferGameMessage extends MessageModel {

    public MessageDialog dialog;

    public TransferGameMessage(int index, JSONObject json) {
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
