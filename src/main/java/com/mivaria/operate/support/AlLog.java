/*
 * All calls share one tag and go through format and cause. The Throwable overload of e takes its
 * cause first and formats all the remaining arguments.
 */
package com.mivaria.operate.support;

import android.content.pm.ApplicationInfo;
import android.util.Log;

/**
 * Logging onto android.util.Log: the message is String.format(fmt, args); a trailing Throwable
 * argument is printed with its stack trace.
 */
public class AlLog {

    public static final String TAG = "TheeOperate";

    public static void v(String fmt, Object... args) {
        Log.v(TAG, format(fmt, args), cause(args));
    }

    public static void d(String fmt, Object... args) {
        Log.d(TAG, format(fmt, args), cause(args));
    }

    public static void e(String fmt, Object... args) {
        Log.e(TAG, format(fmt, args), cause(args));
    }

    public static void e(Throwable t, String fmt, Object... args) {
        Log.e(TAG, format(fmt, args), t);
    }

    public static void wtf(String fmt, Object... args) {
        Log.wtf(TAG, format(fmt, args), cause(args));
    }

    /** True when the host app is built debuggable. */
    public static boolean debuggable() {
        // False before AlContext.init, since there is no context to read.
        return AlContext.appContext() != null
                && (AlContext.appContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    private static String format(String fmt, Object... args) {
        // With no arguments, fmt is returned as is, so a literal % needs no escaping.
        // String.format ignores extra arguments, which lets a trailing Throwable follow the
        // values: v("id %s", 7, ex) logs "id 7" with ex's trace.
        return args == null || args.length == 0 ? fmt : String.format(fmt, args);
    }

    private static Throwable cause(Object... args) {
        return args != null && args.length > 0 && args[args.length - 1] instanceof Throwable
                ? (Throwable) args[args.length - 1] : null;
    }
}
