/*
 * Checks what silent login can use for a given activity: whether a vending app handles the route,
 * and whether the host manifest declares a permission. Each call asks the package manager again,
 * so the answers follow the current device state.
 */
package com.mivaria.operate.account.silent;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.mivaria.operate.impl.vending.action.ImplVendingAppAction;

import java.util.Arrays;

/**
 * What the device offers to silent login: a vending app that routes the login, and the
 * permissions the host app declares.
 */
public class SilentLoginConditions {

    public final Activity activity;

    public SilentLoginConditions(Activity activity) {
        this.activity = activity;
    }

    /**
     * The vending app package that routes the login, or null when none is installed.
     */
    public String vendingPackage() {
        // ImplVendingAppAction picks the activity; only its package name is used here.
        ActivityInfo app = ImplVendingAppAction.vendingApp(activity);
        return app == null ? null : app.packageName;
    }

    public boolean canLoginByVending() {
        return vendingPackage() != null;
    }

    public boolean isPermissionDeclared(String permission) {
        try {
            // requestedPermissions is null when the manifest declares none, and that counts as not
            // declared.
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
            return info.requestedPermissions != null && Arrays.asList(info.requestedPermissions).contains(permission);
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package should always be found; failing that, the permission is
            // treated as not declared.
            return false;
        }
    }
}
