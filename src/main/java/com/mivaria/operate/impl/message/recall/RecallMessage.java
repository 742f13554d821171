package com.mivaria.operate.impl.message.recall;

import android.app.Activity;
import android.os.SystemClock;

import com.mivaria.operate.dll.DLLImplApk;
import com.mivaria.operate.impl.message.MessageModel;
import com.mivaria.operate.support.AlLog;

import org.json.JSONObject;

public class RecallMessage extends MessageModel {
    public RecallPrivilegeDialog recallPrivilegeDialog;
    public long uptime;

    public RecallMessage(int action, JSONObject json) {
        super(action, json);

        if (json != null) {
            RecallDataModel model = RecallDataModel.fromJson(json);
            Activity act = DLLImplApk.singleton().getProvider().gameActivity();
            recallPrivilegeDialog = new RecallPrivilegeDialog(act, model);
            // The creation time is recorded so onConsume can subtract the time spent queued from
            // the countdown.
            uptime = SystemClock.uptimeMillis();
        }
    }

    @Override
    public void onConsume(MessageModel last) {
        // Requires non-null json at construction; otherwise the dialog is null here. Example: 2500
        // ms queued gives 2501, which becomes 2 s in showWithElapsed.
        long sub = SystemClock.uptimeMillis() - uptime;
        AlLog.v("[MSG] consuming three: %s", System.currentTimeMillis());
        recallPrivilegeDialog.showWithElapsed(sub + 1);
        recallPrivilegeDialog.setOnDismissListener(dialog -> complete());
    }

    @Override
    public void onDiscard() {
        // Dismisses only a dialog that is showing.
        if (recallPrivilegeDialog != null && recallPrivilegeDialog.isShowing()) {
            recallPrivilegeDialog.dismiss();
        }
    }
}
