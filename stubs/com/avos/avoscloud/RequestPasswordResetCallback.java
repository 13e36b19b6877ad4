// Stand-in for the LeanCloud Android client (the service itself runs in-process):
// the answer to a request that returns nothing but success or an error, given on the main looper.
package com.avos.avoscloud;

public abstract class RequestPasswordResetCallback {
    public abstract void done(AVException e);
}
