// Stand-in for the LeanCloud Android client (the service itself runs in-process):
// the client's logger, writing to the Android log.
package com.avos.avoscloud;

import android.util.Log;

public class LogUtil {
    public static class log {
        public static void e(String msg) {
            Log.e("LogUtil", msg);
        }
    }
}
