/*
 * Short-lived started service: each start broadcasts track_state to the daemon action within this
 * package and then stops.
 */
package com.mivaria.operate.im.port.control.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.mivaria.operate.im.port.model.remote.ServiceHelper;

/**
 * Woken by the host: asks the daemon for the IM client's state (track_state), then stops.
 */
public class DeliverService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        sendBroadcast(ServiceHelper.message(this, ServiceHelper.ACTION_DAEMON, "track_state"));
        // Stopping with startId leaves the service running if a newer start arrived meanwhile.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
