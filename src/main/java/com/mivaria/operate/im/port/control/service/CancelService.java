/*
 * A service that enters the foreground as soon as it is created, using a notification with no
 * content on a minimum-importance channel. On the first start command it leaves the foreground and
 * stops itself. Because onCreate runs before onStartCommand, each start posts that notification
 * briefly and then removes it. Binding is not supported.
 */
package com.mivaria.operate.im.port.control.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.mivaria.operate.support.AlContext;
import com.mivaria.operate.support.Res;

public class CancelService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        if (AlContext.appContext() == null) {
            AlContext.init(this); // the channel name comes through Res, which needs it
        }
        startForegroundNotice();
    }

    /**
     * Runs this service in the foreground with an empty notification.
     */
    public final void startForegroundNotice() {
        // Any failure, such as Res lacking the channel-name string, is swallowed and the service
        // simply stays out of the foreground.
        try {
            Notification.Builder builder = new Notification.Builder(this);
            if (Build.VERSION.SDK_INT >= 26) {
                // API 26+ refuses a foreground notification without a channel
                NotificationChannel channel = new NotificationChannel("thee_ope_im",
                        Res.getString(Res.string("thee_ope_im_channel_name")), NotificationManager.IMPORTANCE_MIN);
                // Creating a channel whose id already exists does not add a second one, so running
                // this on every onCreate is fine.
                getSystemService(NotificationManager.class).createNotificationChannel(channel);
                builder.setChannelId(channel.getId());
            }
            Notification notification = builder.build();
            // The id must be non-zero; reusing the same id means each start replaces the earlier
            // notification instead of stacking a new one.
            startForeground(135747, notification);
        } catch (Exception e) {
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The service stops as soon as it is started, so it never remains in the foreground beyond
        // one start command.
        stopSelfForeground();
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Leaves the foreground and stops this service.
     */
    public final void stopSelfForeground() {
        try {
            // Passing true removes the notification along with the foreground state.
            stopForeground(true);
            stopSelf();
        } catch (Exception e) {
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes bindService calls receive no binder.
        return null;
    }
}
