package com.mivaria.operate.support;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

/**
 * Exposes build constants and the kind of network now connected, mapped onto a small enum whose
 * codes are sent as integers.
 */
public class Device {

    /**
     * Each value is read once, when the class is first loaded.
     */
    public static final String MODEL = Build.MODEL;
    public static final String SYSTEM_VERSION = Build.VERSION.RELEASE;
    public static final int SDK_INT = Build.VERSION.SDK_INT;

    /** Codes match PBThee.Header.Network. */
    public enum NetworkType {
        UNKNOWN(0), WIFI(1), MOBILE(2);

        public final int code;

        NetworkType(int code) {
            this.code = code;
        }
    }

    public static NetworkType networkType() {
        ConnectivityManager cm = (ConnectivityManager) AlContext.appContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A missing connectivity service, no active network, or one that is not yet connected all
        // count as UNKNOWN.
        if (info == null || !info.isConnected()) {
            return NetworkType.UNKNOWN;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NetworkType.WIFI;
        }
        // Any other transport, such as Ethernet, also reports UNKNOWN.
        return info.getType() == ConnectivityManager.TYPE_MOBILE ? NetworkType.MOBILE : NetworkType.UNKNOWN;
    }
}
