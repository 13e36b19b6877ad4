/*
 * Result callback for a WUPTask: success delivers a string, failure an error id such as TIME_OUT
 * or ERROR.
 */
package com.prilatia.base.network;

public interface WUPCallBack {
    public static final int TIME_OUT = 1;
    public static final int ERROR = 2;

    public void onSucced(String obj, WUPTask task);

    public void onFaile(int errorid, WUPTask task);
}
