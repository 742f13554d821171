/*
 * Builds an EmulatorInfo from android.os.Build fields alone, with no file or property checks.
 */
package com.mivaria.operate.impl.support;

import android.os.Build;

public class DLLDevice {

    /** Emulator signs in the build: the stock emulator and VirtualBox-based players. */
    public static EmulatorInfo getEmulatorInfo() {
        EmulatorInfo info = new EmulatorInfo();
        // Fingerprint and hardware are lowercased before matching, while model and manufacturer
        // are matched case-sensitively.
        String fp = Build.FINGERPRINT.toLowerCase();
        String hw = Build.HARDWARE.toLowerCase();
        info.emulator = fp.startsWith("generic") || fp.contains("emulator") || fp.contains("vbox")
                || hw.contains("goldfish") || hw.contains("ranchu") || hw.contains("vbox")
                || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion");
        // True when the device lists any 64-bit ABI.
        info.arch64 = Build.SUPPORTED_64_BIT_ABIS.length > 0;
        info.brand = Build.BRAND;
        // DISPLAY is the build display id, not a screen name.
        info.displayName = Build.DISPLAY;
        return info;
    }
}
