/*
 * Asks the package manager whether any activity takes a view intent on a bare scheme URI.
 */
package com.mivaria.operate.impl.support;

import android.content.Intent;
import android.net.Uri;

import com.mivaria.operate.support.AlContext;

public class DLLChecker {

    /** Whether an installed activity opens "scheme://". */
    public static boolean isSchemeSupported(String scheme) {
        // Only the scheme is set, so any handler of it counts.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(scheme + "://"));
        return !AlContext.appContext().getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }
}
