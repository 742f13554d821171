/*
 * Reports facts about the running process: its pid, its name read from the proc cmdline file, and
 * whether a given Service class is running under this app's uid according to ActivityManager. Each
 * method catches its own failures and returns null or false instead of throwing, so callers must
 * handle those results.
 */
package com.mivaria.operate.im.port.component;

import android.app.ActivityManager;
import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.List;

public final class ProcessHelper {

    public static int getPid() {
        return android.os.Process.myPid();
    }

    /**
     * Reads this process's name from /proc/&lt;pid&gt;/cmdline.
     */
    public static String readCmdline() {
        BufferedReader cmdlineReader = null;
        try {
            String cmdline = "/proc/" + getPid() + "/cmdline";
            File cmdlineFile = new File(cmdline);
            cmdlineReader = new BufferedReader(new FileReader(cmdlineFile));
            // trim strips characters at or below space, which removes the NUL padding after the
            // name; an empty file makes readLine return null, and the resulting
            // NullPointerException lands in the catch.
            cmdline = cmdlineReader.readLine().trim();
            return cmdline;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cmdlineReader != null) {
                try {
                    cmdlineReader.close();
                } catch (Exception ignore) {
                }
            }
        }
        // Reached only after an exception, such as a failed open or an empty file.
        return null;
    }


    public static boolean isServiceRunning(Context context, Class<?> cls) {
        boolean isRunning = false;
        if (context == null) {
            return false;
        }
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Integer.MAX_VALUE asks for every running service with no cap.
            List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(Integer.MAX_VALUE);
            int myUID = android.os.Process.myUid();
            for (ActivityManager.RunningServiceInfo runningServiceInfo : serviceList) {
                // Checking the uid as well as the class name ignores same-named services run by
                // other apps; the loop never breaks early, but the result is the same.
                if (runningServiceInfo.uid == myUID && runningServiceInfo.service.getClassName().equals(cls.getName())) {
                    isRunning = true;
                }
            }
            return isRunning;
        } catch (Exception e) {
            // On any failure, for example a SecurityException from getRunningServices, the method
            // reports whatever it had found so far, which is false unless a match came first.
            return isRunning;
        }
    }
}
