/*
 * Inherits all of PlainMessage's behaviour; the constructor only hands the index and JSON item on.
 */
package com.mivaria.operate.impl.message.notice;

import com.mivaria.operate.impl.message.PlainMessage;

import org.json.JSONObject;

/** Popup message id 2, the maintenance notice. */
public class MaintainMessage extends PlainMessage {

    public MaintainMessage(int index, JSONObject json) {
        super(index, json);
    }
}
