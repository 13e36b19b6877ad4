// Stand-in for the LeanCloud Android client (the service itself runs in-process):
// the answer to a login, the user or an error, given on the main looper.
package com.avos.avoscloud;

public abstract class LogInCallback<T extends AVUser> {
    public abstract void done(T user, AVException e);
}
