package com.mivaria.operate.support;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/** The host app's package information. */
public class App {

    /** Never null: an unknown package gives an empty PackageInfo. */
    public static PackageInfo packageInfo(String pkg) {
        try {
            return AlContext.appContext().getPackageManager().getPackageInfo(pkg, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return new PackageInfo();
        }
    }

    /** The host app's version name, "" when it has none (protobuf fields take no null). */
    public static String versionName() {
        String name = packageInfo(AlContext.appContext().getPackageName()).versionName;
        return name == null ? "" : name;
    }
}
