/*
 * Short toasts on the application context, from text or from a string id resolved through Res.
 */
package com.mivaria.operate.support;

import android.widget.Toast;

public class ActivityExt {

    public static void toast(int resId) {
        toast(Res.getString(resId));
    }

    public static void toast(CharSequence text) {
        Toast.makeText(AlContext.appContext(), text, Toast.LENGTH_SHORT).show();
    }
}
