/*
 * Adds nothing to PlainMessage; the constructor just forwards the index and the JSON item to it.
 */
package com.mivaria.operate.impl.message.reminder;

import com.mivaria.operate.impl.message.PlainMessage;

import org.json.JSONObject;

/** Popup message id 5, the trial-play reminder. */
public class TrialPlayReminderMessage extends PlainMessage {

    public TrialPlayReminderMessage(int index, JSONObject json) {
        super(index, json);
    }
}
