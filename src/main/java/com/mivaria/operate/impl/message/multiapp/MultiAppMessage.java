/*
 * Takes every behaviour from PlainMessage; the constructor only passes the index and JSON item up.
 */
package com.mivaria.operate.impl.message.multiapp;

import com.mivaria.operate.impl.message.PlainMessage;

import org.json.JSONObject;

/** Popup message id 1, the multi-app (dual-open) notice. */
public class MultiAppMessage extends PlainMessage {

    public MultiAppMessage(int index, JSONObject json) {
        super(index, json);
    }
}
