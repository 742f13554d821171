package com.mivaria.operate.account.silent;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.Arrays;

/**
 * What the device offers to silent login: a vending app that routes the login, and the
 * permissions the host app declares.
 */
public class SilentLoginConditions {

    public static final String ROUTE_ACTION = "com.ssbq.vending.action.ROUTE";
    public static final String PACKAGE_PREFIX = "com.ssbq.";

    public final Activity activity;

    public SilentLoginConditions(Activity activity) {
        this.activity = activity;
    }

    /**
     * The vending app package that handles ROUTE_ACTION, or null when none is installed.
     */
    public String vendingPackage() {
        Intent intent = new Intent(ROUTE_ACTION);
        for (ResolveInfo info : activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)) {
            if (info.activityInfo.packageName.startsWith(PACKAGE_PREFIX)) {
                return info.activityInfo.packageName;
            }
        }
        return null;
    }

    public boolean canLoginByVending() {
        return vendingPackage() != null;
    }

    public boolean isPermissionDeclared(String permission) {
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
            return info.requestedPermissions != null && Arrays.asList(info.requestedPermissions).contains(permission);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
