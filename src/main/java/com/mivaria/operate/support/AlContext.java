/*
 * Static holder filled by init. appContext returns null before that, and helpers that use it then
 * fail.
 */
package com.mivaria.operate.support;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * The application context and the main-thread handler shared by the SDK.
 */
public class AlContext {

    public static Handler mainHandler = new Handler(Looper.getMainLooper());
    private static Context context;

    public static void init(Context c) {
        // The application context is kept rather than the one passed in, so no activity is held
        // here.
        context = c.getApplicationContext();
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static Context appContext() {
        return context;
    }
}
