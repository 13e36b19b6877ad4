// Stand-in for the LeanCloud Android client (the service itself runs in-process):
// the answer to AVCloud.callFunctionInBackground, the reply or an error, given on the main looper.
package com.avos.avoscloud;

public abstract class FunctionCallback<T> {
    public abstract void done(T object, AVException e);
}
