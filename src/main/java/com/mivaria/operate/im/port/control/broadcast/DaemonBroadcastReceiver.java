/*
 * Receives the daemon-message broadcast and dispatches on its "action" extra. "release" stops
 * services, releases the client and kills this process; "wake_up" starts HostService;
 * "track_state" reports the client's current state through ServiceHelper. Before dispatching, it
 * seeds ImProvider with the application context if none is set, because every branch reads it.
 * Unknown actions and all errors are ignored.
 */
package com.mivaria.operate.im.port.control.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.text.TextUtils;

import com.mivaria.operate.im.port.control.service.HostService;
import com.mivaria.operate.im.port.model.provider.ImProvider;
import com.mivaria.operate.im.port.model.remote.ServiceHelper;
import com.mivaria.operate.support.AlLog;

public class DaemonBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // handles daemon messages sent as broadcasts
        if ("com.mivaria.im.push.action.DAEMON_MESSAGE".equals(intent.getAction())) {
            String action = intent.getStringExtra("action");
            // A null action would make the string switch throw NullPointerException; "" matches no
            // case and does nothing.
            action = TextUtils.isEmpty(action) ? "" : action;
            AlLog.d("remote receiver , action = %s", action);

            if (ImProvider.getContext() == null) {
                ImProvider.setContext(context.getApplicationContext());
            }
            try {
                switch (action) {
                    case "release":// stop services and kill this process
                        try {
                            ServiceHelper.stopServices(context);
                            ImProvider.getClient().release();
                            // The kill comes last so that stopping and releasing finish first; if
                            // either throws, the inner catch skips the kill and the process stays
                            // alive.
                            Process.killProcess(Process.myPid());
                        } catch (Exception e) {
                        }
                        break;
                    case "wake_up":
                        ServiceHelper.startService(ImProvider.getContext(), HostService.class, false, null);
                        break;
                    case "track_state":
                        ServiceHelper.notifyState(context, ImProvider.getClient().getState());
                        break;
                }
            } catch (Throwable ignore) {
            }
        }
    }
}
