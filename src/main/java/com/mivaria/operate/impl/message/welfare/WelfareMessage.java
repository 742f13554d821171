/*
 * Relies wholly on PlainMessage; the constructor just passes the index and JSON item up.
 */
package com.mivaria.operate.impl.message.welfare;

import com.mivaria.operate.impl.message.PlainMessage;

import org.json.JSONObject;

/** Popup message id 4, the welfare notice. */
public class WelfareMessage extends PlainMessage {

    public WelfareMessage(int index, JSONObject json) {
        super(index, json);
    }
}
