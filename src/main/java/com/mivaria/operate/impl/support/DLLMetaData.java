package com.mivaria.operate.impl.support;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.mivaria.operate.support.AlLog;

/**
 * Values of the application's manifest meta-data.
 */
public class DLLMetaData {

    public static final String KEY_PKG_TYPE = "thee_pkg_type";

    /** The package type, or "" when the manifest sets none. */
    public static String getPkgType(Context context) {
        try {
            Bundle md = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            Object value = md == null ? null : md.get(KEY_PKG_TYPE);
            return value == null ? "" : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            AlLog.e(e, "[DLLMetaData] %s", e.getMessage());
            return "";
        }
    }
}
