/*
 * Registers, unregisters and sends broadcasts through the application context. Registrations
 * therefore outlive any single activity and must be undone with unregisterReceiver.
 */
package com.mivaria.operate.support.compat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.mivaria.operate.support.AlContext;

/** In-app broadcasts on the application context. */
public class ReceiverCompat {

    public static void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        Context c = AlContext.appContext();
        // From API 33 the RECEIVER_NOT_EXPORTED flag keeps other apps' broadcasts away from this
        // receiver. Older releases have no such flag.
        if (Build.VERSION.SDK_INT >= 33) {
            c.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            c.registerReceiver(receiver, filter);
        }
    }

    /** Accepts null and a receiver that is no longer registered. */
    public static void unregisterReceiver(BroadcastReceiver receiver) {
        if (receiver == null) {
            return;
        }
        try {
            AlContext.appContext().unregisterReceiver(receiver);
        } catch (IllegalArgumentException ignored) {
            // already unregistered
        }
    }

    /** Sends the intent to this app's receivers only. */
    public static void notifyReceiver(Context context, Intent intent) {
        // Sets the package on the caller's own intent object, so the intent stays restricted if it
        // is reused.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
