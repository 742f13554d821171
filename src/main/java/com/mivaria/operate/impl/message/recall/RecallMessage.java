/*
 * Queue message for the recall privilege dialog. The constructor builds the dialog on the game
 * activity and records the uptime at which that happened. onConsume passes the time spent waiting
 * in the queue, so the countdown can subtract it, and reports completion when the dialog is
 * dismissed. onDiscard dismisses the dialog only while it is showing.
 */
package com.mivaria.operate.impl.message.recall;

import android.app.Activity;
import android.os.SystemClock;

import com.mivaria.operate.dll.DLLImplApk;
import com.mivaria.operate.impl.message.MessageModel;
import com.mivaria.operate.support.AlLog;

import org.json.JSONObject;

public class RecallMessage extends MessageModel {
    public RecallPrivilegeDialog recallPrivilegeDialog;
    /**
     * uptimeMillis does not advance during deep sleep, so the queued time measured from it
     * excludes that sleep.
     */
    public long uptime;

    public RecallMessage(int index, JSONObject json) {
        super(index, json);

        if (json != null) {
            RecallDataModel model = RecallDataModel.fromJson(json);
            Activity activity = DLLImplApk.singleton().getProvider().gameActivity();
            recallPrivilegeDialog = new RecallPrivilegeDialog(activity, model);
            uptime = SystemClock.uptimeMillis();
        }
    }

    @Override
    public void onConsume(MessageModel message) {
        // Example: a 2500 ms wait becomes 2501, which showWithElapsed truncates to 2 seconds.
        long queued = SystemClock.uptimeMillis() - uptime;
        AlLog.v("[MSG] consuming three: %s", System.currentTimeMillis());
        recallPrivilegeDialog.showWithElapsed(queued + 1);
        recallPrivilegeDialog.setOnDismissListener(dialog -> complete());
    }

    @Override
    public void onDiscard() {
        if (recallPrivilegeDialog != null && recallPrivilegeDialog.isShowing()) {
            recallPrivilegeDialog.dismiss();
        }
    }
}
