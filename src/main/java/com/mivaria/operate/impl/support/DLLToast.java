/*
 * Shows short toasts on the application context, from text or from a string id resolved through
 * DLLRes; AlContext.init must have run first.
 */
package com.mivaria.operate.impl.support;

import android.widget.Toast;

import com.mivaria.operate.support.AlContext;

public class DLLToast {

    public static void show(String text) {
        Toast.makeText(AlContext.appContext(), text, Toast.LENGTH_SHORT).show();
    }

    public static void show(int stringId) {
        show(DLLRes.getString(stringId));
    }
}
