/*
 * Small checks: whether an activity can still be used, and whether this process holds a
 * permission.
 */
package com.mivaria.operate.support;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Process;

public class AlChecker {

    /** Not null, not finishing and not destroyed. */
    public static boolean isActivityValid(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public static boolean isPermissionGranted(String permission) {
        // Checks the current process id and uid through the application context, so it answers for
        // the app itself.
        return AlContext.appContext().checkPermission(permission, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }
}
