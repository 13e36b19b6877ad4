// Stand-in for the LeanCloud Android client (the service itself runs in-process):
// crash reports have nowhere to go in a local run, so enabling them does nothing.
package com.avos.avoscloud;

import android.content.Context;

public class AVAnalytics {
    public static void enableCrashReport(Context context, boolean enable) {
    }
}
