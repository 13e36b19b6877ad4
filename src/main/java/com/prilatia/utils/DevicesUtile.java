/*
 * Reads the platform SDK level from the Build.VERSION.SDK string, and returns 0 when the string
 * does not parse as an integer.
 */
package com.prilatia.utils;

import android.os.Build;

public class DevicesUtile {
    public static int getSDKVersion() {
        int sdkVersion;
        try {
            sdkVersion = Integer.valueOf(Build.VERSION.SDK);
        } catch (NumberFormatException e) {
            sdkVersion = 0;
        }
        return sdkVersion;
    }
}
