package com.mivaria.operate.im.port.control.service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class CancelService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        startForegroundNotice();
    }

    /**
     * Runs this service in the foreground with an empty notification.
     */
    public final void startForegroundNotice() {
        try {
            Notification.Builder builder = new Notification.Builder(this);
            Notification notification = builder.build();
            startForeground(135747, notification);
        } catch (Exception e) {
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopSelfForeground();
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Leaves the foreground and stops this service.
     */
    public final void stopSelfForeground() {
        try {
            stopForeground(true);
            stopSelf();
        } catch (Exception e) {
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
