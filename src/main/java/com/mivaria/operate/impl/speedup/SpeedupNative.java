/*
 * Wraps SpeedEngine so the rate is always set before the engine starts.
 */
package com.mivaria.operate.impl.speedup;

import android.content.Context;
import android.os.Build;

import com.mivaria.operate.engine.SpeedEngine;

/** The native speed-up engine, which changes the game's clock. */
public class SpeedupNative {

    /** The ABI the engine runs on: the device's first supported ABI. */
    public static String getPreferredABI(Context context) {
        // Returns the first entry only; an empty ABI list gives an empty string, and the context
        // is not used.
        return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
    }

    static void start(double rate) {
        SpeedEngine.setRate(rate);
        SpeedEngine.start();
    }

    static void setRate(double rate) {
        SpeedEngine.setRate(rate);
    }

    static void stop() {
        SpeedEngine.stop();
    }
}
