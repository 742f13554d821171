/*
 * Behaves exactly as PlainMessage; its constructor only passes the index and JSON item to the
 * superclass.
 */
package com.mivaria.operate.impl.message.transfergame;

import com.mivaria.operate.impl.message.PlainMessage;

import org.json.JSONObject;

/** Popup message id 6, the game-transfer notice. */
public class TransferGameMessage extends PlainMessage {

    public TransferGameMessage(int index, JSONObject json) {
        super(index, json);
    }
}
