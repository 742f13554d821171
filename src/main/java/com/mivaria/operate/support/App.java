/*
 * Reads package information and manifest meta-data through the package manager. A missing package
 * or value becomes an empty result instead of an exception, so callers never branch on failure.
 */
package com.mivaria.operate.support;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/** The host app's package information. */
public class App {

    /** Never null: an unknown package gives an empty PackageInfo. */
    public static PackageInfo packageInfo(String pkg) {
        // Flags 0 asks for the basic fields only. Every field of the empty fallback is unset, so
        // versionName and the others may be null.
        try {
            return AlContext.appContext().getPackageManager().getPackageInfo(pkg, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return new PackageInfo();
        }
    }

    /** The host app's version name, "" when it has none (protobuf fields take no null). */
    public static String versionName() {
        // Goes through packageInfo, so an unresolvable own package also lands here as a null name
        // and comes back as "".
        String name = packageInfo(AlContext.appContext().getPackageName()).versionName;
        return name == null ? "" : name;
    }

    /** A value of the app's manifest meta-data, "" when the manifest sets none. */
    public static String metaData(Context context, String name) {
        try {
            Bundle data = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            Object value = data == null ? null : data.get(name);
            // Any meta-data type is turned into text, so an integer entry of 5 comes back as "5".
            return value == null ? "" : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
