/*
 * Listener for connectivity changes, told whether a network is currently available.
 */
package com.prilatia.base.network;

public interface NetObserver {
    void onNetChange(boolean isNetworkAvailable);
}
