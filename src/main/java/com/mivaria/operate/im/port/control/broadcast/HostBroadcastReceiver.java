/*
 * Receives host-message broadcasts and turns them into calls on listeners held by IMContext.
 * "push_message" converts the "notifies" parcelables into PushResult objects and hands the whole
 * list to every message listener. "state_changed" maps the "state" string to a State and passes it
 * to the single state listener. "wake_up" starts DeliverService. Like the daemon receiver, it
 * first seeds ImProvider with the application context. It swallows every Throwable, so a bad
 * payload never escapes onReceive.
 */
package com.mivaria.operate.im.port.control.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.text.TextUtils;

import com.mivaria.operate.im.port.api.PushResult;
import com.mivaria.operate.im.port.api.State;
import com.mivaria.operate.im.port.control.IMContext;
import com.mivaria.operate.im.port.control.service.DeliverService;
import com.mivaria.operate.im.port.model.provider.ImProvider;
import com.mivaria.operate.im.port.model.remote.ServiceHelper;
import com.mivaria.operate.im.port.spi.OnMessageReceiverListener;
import com.mivaria.operate.im.port.spi.OnSocketStateListener;
import com.mivaria.operate.support.AlLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class HostBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.mivaria.im.action.HOST_MESSAGE".equals(intent.getAction())) {
            String action = intent.getStringExtra("action");
            action = TextUtils.isEmpty(action) ? "" : action;
            AlLog.d("host receiver, action = %s", action);
            if (ImProvider.getContext() == null) {
                ImProvider.setContext(context.getApplicationContext());
            }
            try {
                switch (action) {
                    case "push_message"://接收消息
                        List<PushResult> pushMessages = new ArrayList<>();
                        // A missing extra gives null, and then no listener is called; an empty
                        // list still reaches every listener as an empty result list.
                        ArrayList<Parcelable> notifies = intent.getParcelableArrayListExtra("notifies");
                        if (notifies != null) {
                            for (Parcelable notify : notifies) {
                                PushResult pushMessage = new PushResult();
                                pushMessage.parse(notify);
                                pushMessages.add(pushMessage);
                            }
                            List<OnMessageReceiverListener> messageReceivers = IMContext.getInstance().getMessageListeners();
                            // An explicit iterator lets null entries be removed from the shared
                            // listener list during the walk; every listener receives the same
                            // pushMessages instance.
                            for (Iterator<OnMessageReceiverListener> iterator = messageReceivers.iterator(); iterator.hasNext(); ) {
                                OnMessageReceiverListener l = iterator.next();
                                if (l == null) {
                                    iterator.remove();
                                    continue;
                                }
                                // If a listener throws, the outer catch ends the branch, so later
                                // listeners and the log line below are skipped.
                                l.onMessageReceived(pushMessages);
                            }
                            AlLog.d("get message = %s", pushMessages);
                        }
                        break;
                    case "state_changed"://状态改变
                        String stateStr = intent.getStringExtra("state");
                        // A missing or empty "state" means OFFLINE; a name matching no State
                        // constant makes valueOf throw IllegalArgumentException, which the outer
                        // catch swallows, so the listener is not called.
                        State state = State.OFFLINE;
                        if (!TextUtils.isEmpty(stateStr)) {
                            state = State.valueOf(stateStr);
                        }
                        OnSocketStateListener stateReceiver = IMContext.getInstance().getStateListener();
                        if (stateReceiver != null) {
                            stateReceiver.onStateChanged(state);
                        }
                        break;
                    case "wake_up":
                        ServiceHelper.startService(ImProvider.getContext(), DeliverService.class, false, ".TheePushProvider");
                        break;
                }
            } catch (Throwable ignore) {
            }
        }
    }
}
