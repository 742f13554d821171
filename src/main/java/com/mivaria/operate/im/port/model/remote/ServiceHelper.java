/*
 * Static helpers for the IM services and broadcasts. startService can first resolve a content
 * provider so that the process hosting it is running, then starts the service; failures are logged
 * and not thrown. Messages are package-scoped Intents whose action extra names the message, e.g.
 * state_changed carrying the state's name.
 */
package com.mivaria.operate.im.port.model.remote;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.mivaria.operate.im.port.api.State;
import com.mivaria.operate.im.port.control.service.DeliverService;
import com.mivaria.operate.im.port.control.service.HostService;
import com.mivaria.operate.support.AlLog;

/**
 * Starts and stops the IM services and tells the host about the client's state.
 */
public class ServiceHelper {
    public static final String ACTION_HOST = "com.mivaria.im.action.HOST_MESSAGE";
    public static final String ACTION_DAEMON = "com.mivaria.im.push.action.DAEMON_MESSAGE";

    /**
     * Starts cls; a provider suffix (e.g. ".TheePushProvider") first wakes the process that hosts it.
     */
    public static void startService(Context ctx, Class<? extends Service> cls, boolean foreground, String provider) {
        try {
            if (provider != null) {
                ctx.getContentResolver().getType(Uri.parse("content://" + ctx.getPackageName() + provider));
            }
            Intent intent = new Intent(ctx, cls);
            // From API 26 a background app may not start a plain service. A foreground start is
            // used then, and the service must call startForeground soon after.
            if (foreground && Build.VERSION.SDK_INT >= 26) {
                ctx.startForegroundService(intent);
            } else {
                ctx.startService(intent);
            }
        } catch (Exception e) {
            AlLog.e("[IMS] start %s failed: %s", cls.getSimpleName(), e);
        }
    }

    /**
     * Stops the IM services.
     */
    public static void stopServices(Context ctx) {
        ctx.stopService(new Intent(ctx, HostService.class));
        ctx.stopService(new Intent(ctx, DeliverService.class));
    }

    /**
     * Tells the host receiver the client's state (a state_changed HOST_MESSAGE).
     */
    public static void notifyState(Context ctx, State state) {
        ctx.sendBroadcast(message(ctx, ACTION_HOST, "state_changed").putExtra("state", state.name()));
    }

    public static Intent message(Context ctx, String action, String what) {
        // setPackage limits delivery to receivers in this app's package.
        return new Intent(action).setPackage(ctx.getPackageName()).putExtra("action", what);
    }
}
