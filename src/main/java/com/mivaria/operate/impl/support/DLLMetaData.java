/*
 * Reads the package-type entry from the application's manifest meta-data through App.metaData,
 * under the key thee_pkg_type.
 */
package com.mivaria.operate.impl.support;

import android.content.Context;

import com.mivaria.operate.support.App;

/**
 * Values of the application's manifest meta-data.
 */
public class DLLMetaData {

    public static final String KEY_PKG_TYPE = "thee_pkg_type";

    /** The package type, or "" when the manifest sets none. */
    public static String getPkgType(Context context) {
        return App.metaData(context, KEY_PKG_TYPE);
    }
}
