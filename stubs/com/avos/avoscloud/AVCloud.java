// Stand-in for the LeanCloud Android client (the service itself runs in-process):
// cloud functions are answered by CloudBackend, the in-process stand-in of the app's backend;
// the reply or error reaches the callback on the main looper.
package com.avos.avoscloud;

import java.util.Map;

public class AVCloud {
    /** There is only the one in-process backend, so the mode changes nothing. */
    public static void setProductionMode(boolean productionMode) {
    }

    /**
     * Runs on the calling thread, unlike the real client's background call.
     */
    @SuppressWarnings("unchecked")
    public static <T> void callFunctionInBackground(String name, Map<String, Object> params,
            final FunctionCallback<T> callback) {
        Object reply = null;
        AVException error = null;
        try {
            reply = CloudBackend.call(name, params);
        } catch (AVException e) {
            error = e;
        }
        final T result = (T) reply;
        final AVException e = error;
        AVOSCloud.post(new Runnable() {
            @Override
            public void run() {
                callback.done(result, e);
            }
        });
    }
}
