/*
 * Lazily created singleton that ties activity lifecycle to network detection: resuming starts
 * NetDetector and pausing stops it, while start and destroy do nothing.
 */
package com.prilatia.activity;

import com.prilatia.base.network.NetDetector;

public class ActivityHandler {
    private static ActivityHandler INSTANCE = null;

    public static ActivityHandler getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ActivityHandler();
        }
        return INSTANCE;
    }

    public void onStart() {
    }

    public void onResume() {
        NetDetector.getInstance().startDetector();
    }

    public void onPause() {
        NetDetector.getInstance().StopDetector();
    }

    public void onDestroy() {

    }
}
