/*
 * Shows the plain dialog when a message is consumed and keeps it in dialog so that a later discard
 * can close it.
 */
package com.mivaria.operate.impl.message;

import org.json.JSONObject;

/** A message whose popup is the plain {@link MessageDialog} built from its item. */
public abstract class PlainMessage extends MessageModel {

    public MessageDialog dialog;

    public PlainMessage(int index, JSONObject json) {
        super(index, json);
    }

    @Override
    public void onConsume(MessageModel message) {
        dialog = MessageDialog.show(this);
    }

    @Override
    public void onDiscard() {
        // Null until onConsume has run, so a discard before it does nothing.
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
